import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {
	public static int title=0xeedfc0;
	public static int colorRed=0xff0000; 
	public static int colorGreen=0x10ccac;
	public static int colorWhite=0xffffff;
	public static int bgTile=0;
	public static int buttonImage=0;
	public static int iconImage=10000;
	public static long elapsedTime=0;
	public static GameCanvas painter=GameMain.currentScene;
	/**
	 * This is always 176. panelX centres a panel of that width on the screen.
	 */
	public static final int screenWidth=Math.min(176, 240);
	public static final int panelX=(GameCanvas.SCREEN_W-screenWidth)/2;
	private static final int[][] configTable;

	
	
	/**
	 * Blocks in its own draw loop and returns only after the fire or right-soft key. Particles are
	 * cleared on either exit.
	 */
	public static void showCgDialog(int cgId,String text)
	{
		Graphics g=GameMain.graphics;
		int type=0;
		if(cgId==-1)
			type=6;
		else
			type=7;
		int[] area={0,0,GameCanvas.SCREEN_W,GameCanvas.SCREEN_H};
		initGrid(type,0,20,area);
		
		int imageH=GameCanvas.SCREEN_W-74;
		int textY=(GameCanvas.SCREEN_H-imageH)/4;
		Image bg=GameMain.loadBattleImage("/u_cg"+(-cgId)+".png");
		String[] lines=GameHelper.splitText(text, '|', GameCanvas.SCREEN_W-60);
		int cY= -20;
		int c1=cgId==-1?0x6a2a10:0x53f3;
		int c2=cgId==-1?0xfea725:0x5edafe;
		while(true)
		{
			g.setColor(0);
			g.fillRect(0,0,GameCanvas.SCREEN_W,GameCanvas.SCREEN_H);
			
			g.drawImage(bg,GameCanvas.SCREEN_W/2,textY,Graphics.HCENTER|Graphics.TOP);
			// cY is both the scroll offset and the frame counter. Starting at -20, the exit keys
			// are checked only from the 31st frame, once cY exceeds 10.
			drawScrollList(g,cY++, lines, 30, textY+imageH, GameCanvas.SCREEN_W-60, GameCanvas.SCREEN_H-imageH, c1, c2);
			drawParticles(g,cY);
			if(cY>10)
			{
				drawEndButton(g);
				GameCanvas.updateKeyEdges();
				if(GameCanvas.isFireHeld())
				{
					clearUnits();
					return;
				}
				
				if(GameCanvas.isRightSoftHeld())
				{
					clearUnits();
					return;
				}
				GameCanvas.clearReleasedKeys();
			}
			
			refreshScreen();
		}
	}
	public static void setBattleState(int battleSpriteIndex)
	{
		runSequence(battleSpriteIndex,false);
	}
	private static void runSequence(int id,boolean isBattleStart)
	{
		int index=findSequenceIndex(id);
		// findSequenceIndex searches from row 1 and returns -1 when id is absent. The empty cfgs
		// row 0 is therefore never read.
		if(index<=0)
			return;
		//读取配置: 粒子图块, 粒子类型, 粒子数量, 颜色
		int[][] cfgs={
				{},
				{7,0,20,0x621b},
				{0,3,21,0xa62413},
				{3,4,20,0x9d25db},
				{1,5,20,0x0d72b3},
				{8,1,20,0x28b15},
				{4,3,20,0x479f9c},
				{1,2,20,0x2e716e},
				{6,3,20,0x73138a},
				};
		Graphics g=GameMain.graphics;
		int type=cfgs[index][1];
		int psize=cfgs[index][0];
		int[] c=blendRamp(10,cfgs[index][3], 0);
		// The outermost ramp colour is forced to black.
		c[c.length-1]=0;
		int sx=panelX;
		int sy=50;
		int ew=screenWidth;
		int eh=220;
		initGrid(type,psize, cfgs[index][2], new int[]{sx,sy,ew,eh});
		
		UnitInfo ui=DataTables.selectRecord(0,id);
		
		Image bg=GameMain.loadBattleImage("/u_sq"+index+".png");
		String[] lines=GameHelper.splitText(ui.label, '|', ew-20);
		int cY= 0;
		boolean end=false;
		while(!end)
		{
			drawLayeredBorder(g,0,0,GameCanvas.SCREEN_W,GameCanvas.SCREEN_H,c ,true);
			drawOutlinedText2(g, ui.name, GameCanvas.SCREEN_W/2, 20, cfgs[index][3], 0xcccccc,Graphics.HCENTER|Graphics.VCENTER);
			g.drawImage(bg,sx+ew/2,160,Graphics.HCENTER|Graphics.VCENTER);
			drawScrollList(g,cY++, lines, sx, 174, ew, 70, c[0], 0xffffff);
			if(isBattleStart)
			{
				drawFrameCorners(g,0,0,GameCanvas.SCREEN_W,GameCanvas.SCREEN_H,(byte)0,(byte)1);
			}
			drawParticles(g,cY);
			GameCanvas.updateKeyEdges();
			if(GameCanvas.isFireHeld())
			{
				if(isBattleStart)
					runTradeDialog(g,2,ui);
				end=true;
			}
			else if(GameCanvas.isRightSoftHeld())
				end=true;
			GameCanvas.clearReleasedKeys();
			refreshScreen();

		}
		
		clearUnits();
	}
	
	/**
	 * 查找在动画中的索引
	 */
	private static int findSequenceIndex(int id)
	{
		int result=-1;
		for(int i=1;i<GameMain.animFrames.length;i++)
		{
			for(int j=0;j<GameMain.animFrames[i].length;j++)
			if(id==GameMain.animFrames[i][j])
			{
				result=i;
				break;
			}
			if(result>0)
				break;
		}
		return result;
	}
	private static Sprite itemSlots,roleSprite;
	private static byte[] actions;
	
	private static Image backgroundImage;
	private static Image[] frameImages;
	private static int animationPhase;
	private static short[][] fontCache;
	private static int[] bounds;
	private static short[][] battleArea;
	private static int cost,battleType;
	private static int cellX,cellY,activeTab;

	
	private static void resetParticle2(int i)
	{
		switch(battleType)
		{
			case 0:
			case 1:
			case 2:
			case 6:
			case 7:
				//上下
				battleArea[i][0]=(short) (bounds[0]+GameHelper.randomBelow(bounds[2]));
				battleArea[i][2]=(short) GameHelper.randomRange(-1, 1);
				if(battleType==0||battleType==6||battleType==7)
				{
					// Falling types start up to one region height above the region's top and drift
					// in.
					battleArea[i][1]=(short)(bounds[1]-bounds[3]+GameHelper.randomBelow(bounds[3]));
					battleArea[i][3]=(short)(GameHelper.randomRange(1,2));
				}
				else
				{
					// Rising types start up to one region height below the region's bottom.
					battleArea[i][1]=(short) (bounds[1]+bounds[3]+GameHelper.randomBelow(bounds[3]));
					battleArea[i][3]=(short)(GameHelper.randomRange(-1, -2));
					
				}
				break;
			case 3:
				battleArea[i][0]= (short) (bounds[0]+bounds[2]/2);
				battleArea[i][1]= (short) (bounds[1]+bounds[3]/2);
				battleArea[i][2]=(short) (GameHelper.randomRange(1, 4)*(GameHelper.randomBelow(1)>0?1:-1));
				battleArea[i][3]=(short) (GameHelper.randomRange(1, 4)*(GameHelper.randomBelow(1)>0?1:-1));
				break;
		}
	}
	
	private static void initGrid(int t,int index,int c,int[] bounds2)
	{
		battleType=t;
		cost=c;
		bounds=bounds2;
		// index picks a 10x10 cell in the particle sheet, three cells per row. Index 7 gives
		// (10,20).
		cellX=(index%3)*10;
		cellY=(index/3)*10;
		battleArea=new short[cost][4];
		for(int i=0;i<cost;i++)
		{	
			resetParticle2(i);
		}
	}
	
	private static void clearUnits()
	{
		bounds=null;
		battleArea=null;
	}
	
	private static void drawParticles(Graphics g,int curtime)
	{
		Image sysImage=GameMain.loadBattleImage("/u_lizi.png");

		for(int i=0;i<cost;i++)
		{
			
			switch(battleType)
			{
			case 0:
			case 1:
			case 2:
			case 6:
			case 7:
				battleArea[i][0]+=battleArea[i][2];
				// Type 2 particles rise normally until they pass above the vertical midpoint.
				// Below the midpoint they are pushed up 3 px per frame.
				if(2==battleType&&battleArea[i][1]>bounds[1]+bounds[3]/2)
					battleArea[i][1]-=3;
				else
					battleArea[i][1]+=battleArea[i][3];
				//判断是否超边
				if(battleArea[i][0]<bounds[0]||battleArea[i][0]+10>bounds[0]+bounds[2])
				{
					resetParticle2(i);
					continue;
				}
				// Types 1 and 2 move up, so only leaving the top respawns them. Types 0, 6 and 7
				// fall and respawn only past the bottom. A particle on the other edge is just not
				// drawn this frame.
				if(battleArea[i][1]<bounds[1])
				{
					if(battleType==1||battleType==2)
					{
						resetParticle2(i);
					}
					continue;
				}
				else if(battleArea[i][1]+10>bounds[1]+bounds[3])
				{
					if(battleType==0||battleType==6||battleType==7)
					{
						resetParticle2(i);
					}
					continue;
				}
				if(battleType==6)
				{
					if(i%2==0)
					{
						painter.drawImageClipped(sysImage,29, 0, 10,12, 0, battleArea[i][0],battleArea[i][1],0);
					}
					else
					{
						painter.drawImageClipped(sysImage,29, 11, 10,10, 0, battleArea[i][0],battleArea[i][1],0);
					}
					continue;
				}
				else if(battleType==7)
				{
					if(i%2==0)
					{
						painter.drawImageClipped(sysImage,11, 22, 10,10, 0, battleArea[i][0],battleArea[i][1],0);
					}
					else
					{
						painter.drawImageClipped(sysImage,21, 23, 10,8, 0, battleArea[i][0],battleArea[i][1],0);
					}
					continue;
				}
				break;
		
		case 3:
			battleArea[i][0]+=battleArea[i][2];
			battleArea[i][1]+=battleArea[i][3];
			//判断是否超边
			if(battleArea[i][0]<bounds[0]||battleArea[i][1]<bounds[1]||battleArea[i][0]+10>bounds[0]+bounds[2]||battleArea[i][1]+10>bounds[1]+bounds[3])
			{
				resetParticle2(i);
				continue;
			}
			break;
		case 4:
			// Particles are spread round the circle by offsetting each one's angle by
			// i*activeTab/cost. With cost 20 and activeTab 100, particle 10 is 50 steps ahead of
			// particle 0.
			int rax = GameHelper.lookupSin((curtime +i *activeTab/ cost)) / 6;
			int ray= GameHelper.cosLookup((curtime +i *activeTab/ cost)) / 6;
			// Circle centre is (120,160), shifted by 6 so the sprite sits centred on the path.
			battleArea[i][0]=(short) (rax+120-6);
			battleArea[i][1]=(short) (ray+160-6);
			break;
		case 5:
			 int ran = i *3;
			 int cx=114,cy=154;
	            // Each particle gets a smaller radius factor, 88-3i. Particle 0 uses 88 and
	            // particle 20 uses 28, which gives an inward spiral.
	            battleArea[i][0] = (short) (cx+((GameHelper.lookupSin((curtime + ran )) * (88 - ran)) >> 8));
	            battleArea[i][1] = (short) (cy+((GameHelper.cosLookup((curtime + ran )) * (88 - ran)) >> 8));
			  
	            // A second copy is drawn at 228-x, 308-y. Since 228=2*114 and 308=2*154, this is
	            // the point reflected through the spiral centre (114,154).
	            painter.drawImageClipped(sysImage,cellX,cellY, 10,10, 0, 228-battleArea[i][0],308-battleArea[i][1],0);
			break;
			}
			// Types 0-5 that reach this line are all drawn with the cell picked in initGrid. Types
			// 6 and 7 draw their own frames and continue, so they never get here.
			painter.drawImageClipped(sysImage,cellX,cellY, 10,10, 0, battleArea[i][0],battleArea[i][1],0);
		}
		// activeTab stays in 1..359. The wrap skips 0, so the phase spread above never collapses
		// to every particle on one angle.
		activeTab++;
		activeTab=activeTab%360;
		if (activeTab == 0)
           activeTab = 1;
	}
	private static String buildAchievements(boolean plus)
	{
		StringBuffer buffer = new StringBuffer();
		String plusString="";
		if(plus)
			plusString="被誉为|";
        if (GameMain.stepCount > GameMain.maxEnergy) {
            buffer.append(plusString);
            buffer.append("百战不殆|");
        }
        if(GameMain.experience>100)
        {
        	buffer.append(plusString);
            buffer.append("宝藏杀手|");
        }
        if(GameMain.bonusCount>4)
        {
        	buffer.append(plusString);
            buffer.append("聚财天君|");
        }
        if(GameMain.stepCount > GameMain.maxMagic&&GameMain.itemsUsed==0 && GameMain.battlesWon == 0)
        {
        	 buffer.append(plusString);
             buffer.append("战神无敌|");
        }
        if(GameMain.ownTeam2[13]>7)
        {
        	buffer.append(plusString);
            buffer.append("追女圣手|");
        }

        
        // Drop the separator after the last title so no empty line is produced.
        if(buffer.toString().endsWith("|"))
        	buffer.deleteCharAt(buffer.length()-1);
        // With no prefix, each title is 4 characters. A length of 3 or less after trimming
        // therefore means no title was earned.
        if(buffer.length()<=3)
        {
        	buffer.append("经历匮乏，悲剧");
        }
        return buffer.toString();
	}
	
	private static String getEmotionReview() {
		String result ="空追忆，似水流年";
		if (GameMain.ownTeam2[13] > 7) {
			if(GameMain.ownTeam.getCount(1, 102)>0)
				result = "恋今生，仙履奇缘";
		}		
		else if(GameMain.ownTeam2[13] == 7)
			result = "逝千年，来生续缘";
		return result;
	}
	private static String getOverallReview() {
		String result="平平无奇";
		if(GameMain.ownTeam2[13] >= 7)
		{
			if (GameMain.ownTeam.getCount(1, 102) > 0)
				result = "痴情种子";
		}
		// Each title plus separator is 5 characters and the last separator is trimmed. Reaching 24
		// takes all five titles (5*5-1); four give only 19.
		if(buildAchievements(false).length()>=12*2)
			result="精彩一生";
			
		if (GameMain.mates[0].speed == 99
				&& GameMain.itemsUsed == 0 && GameMain.battlesWon==0 && GameMain.stepCount>200)
			result = "纵横天下";
		return result;
	}
	public static void drawCredits(Graphics g)
	{
		GameMain.carriedGold = GameMain.ownTeam.getGold();
		GameMain.continueGame(2);
		GameHelper.playMusic(1, true);
		showTextFade(g, "山海经外传", 0xff0000, true,false);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < GameMain.mates.length; i++) {
			BattleUnit info = GameMain.mates[i];
			
			// Each mate's block starts with a "##rage" portrait line. Empty lines around it leave
			// room for the portrait.
			buffer.append("||");
			buffer.append("##");
			buffer.append(info.rage);
			buffer.append("||||||");
			buffer.append("名字:");
			buffer.append(info.pendingDamage);
			if (info.rage == 0) {
				buffer.append("||下界经历:|");
				buffer.append(buildAchievements(true));
				buffer.append("||情感评价:|");
				buffer.append(getEmotionReview());
				buffer.append("||仙界总评:|");
				buffer.append(getOverallReview());
				buffer.append("||||||来，请两位女孩子|出场做个评价：");
			} else if (info.rage == 1) {
				if (GameMain.ownTeam2[13]>=7)
					buffer.append("|是块很让人安心的|……石头，本姑娘|~~喜欢！");
				else
					buffer.append("|笨石头，一点都不|值得相信呢！");
			} else if (info.rage == 2) {
				if (GameMain.ownTeam2[54]>=3)
					buffer.append("|毕方最喜欢|轩辕哥哥了哦~~");
				else
					buffer.append("|轩辕哥哥是笨蛋，|最没用了！");
			}
		}
		scrollCredits(g, buffer.toString());
		
		showTextFade(g, "感谢两位女孩子|的评价，接下来……", 0xffff00, true,true);
		showTextFade(g, "如果屏幕前的您|拥有时空之钥，|就能开启隐藏|结局哦~", 0xffff00, true,true);
		showTextFade(g, "什么？没有，|没有就算了……88~:P", 0xffff00, true,true);
		showTextFade(g, "重复游戏|金钱继承功能|已经开启", 0xffff00, true,true);
		showTextFade(g, "感谢您的支持|云桥游戏|2009年7月", 0xffff00, true,true);
	}
	public static void showTextFade(Graphics g, String hint, int tint,
			boolean isCenter,boolean keepDisplay) {
		int lineHeight = 24;
		String[] lines=GameHelper.splitText(hint, '|', GameCanvas.SCREEN_W);
		int yMin = (GameCanvas.SCREEN_H - lines.length * lineHeight) / 2;
		int realY = yMin;
		int counter = 20;
		int colorMin2 = 0;
		int[] cs=cachedBlendRamp(counter, colorMin2, tint);
		// Runs 60 frames: 20 fading in, 20 holding, and 20 fading out. When keepDisplay is true
		// the text holds at full colour for the last 40.
		for (int i = 0; i < 3 * counter; i++) {
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.SCREEN_W, GameCanvas.SCREEN_H);
			if (i < counter) {
				g.setColor(cs[i]);
			} else if(keepDisplay != true&&i>=2*counter)
			{
				// Index runs 19 down to 0 across frames 40-59, which reverses the fade-in ramp.
				g.setColor(cs[3*counter-1-i]);
			}
			else {
				g
						.setColor(cs[counter-1]);
			}
			for (int j = 0; j < lines.length; j++) {
				if(isCenter)
					painter.drawText(g, lines[j], GameCanvas.SCREEN_W/2, realY+lineHeight*j, Graphics.HCENTER|Graphics.VCENTER);
				else
					painter.drawText(g, lines[j], (GameCanvas.SCREEN_W-100)/2, realY+lineHeight*j, Graphics.LEFT|Graphics.VCENTER);
			}
			refreshScreen();
		}
	}

	private static void scrollCredits(Graphics g, String content) {
		boolean needLoop=false;
		// Particles are set up here only when none exist. They are released only in that case, so
		// a caller's particle set is left alone.
		if(fontCache==null)
		{
			needLoop=true;
			initParticles();
		}
		int lines = 0;
		int lineHeight = 24;
		String[] hands= GameHelper.splitText(content, '|', GameCanvas.SCREEN_W-40);
		lines=hands.length;
		int realY = GameCanvas.SCREEN_H + lineHeight;
		int yStep = 0;
		int yMidloop = 100;
		int devilHeight=118;
		int xMid = (GameCanvas.SCREEN_W - 100) / 2;
		int counter = 0;
		int colorB = 0, colorE = 0;
		
		// Scrolls 2 px per frame and stops once the last line has passed above the top edge.
		while (realY+lines*lineHeight>0) {
			realY-=2;
			g.setColor(0);
			g.fillRect(0,0, GameCanvas.SCREEN_W, GameCanvas.SCREEN_H);
			g.setColor(0xffffff);
			
			for (int i= 0; i < lines; i++) {

				// The -devilHeight margin keeps a line in play while it is above the screen. A
				// portrait is drawn 118 px below its "##" line, so it can still be visible then.
				if (realY + i * lineHeight > -devilHeight
						&& realY + i * lineHeight < GameCanvas.SCREEN_H)
				{
					// "##n" 行绘制第 n 位角色的头像
					if(hands[i].startsWith("##"))
					{
						// Only the single character after "##" is read, so the appended rage value
						// must be one digit.
						int cValue=Integer.parseInt(hands[i].substring(2, 3));
						int tone=0;
						if(cValue==1)
							tone=GameMain.ownTeam2[13]>=7?1:4;
						else if(cValue==2)//毕方
							tone=GameMain.ownTeam2[54]>=3?1:4;
						drawIcon(g, cValue,tone, xMid,realY+i*lineHeight+devilHeight);
					}
					else
						 drawOutlinedText(g,hands[i],xMid,realY+lineHeight*i,0x444444,0xffffff,
								Graphics.LEFT|Graphics.VCENTER);
				}
			}
			drawCreditsEffect(g);
			refreshScreen();
		}
		if(needLoop)
			releaseParticles();
	}

	
}
