import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen{
	private static String title;
	private static byte[] painter;
	private static short[][] currentPanel;
	private static Image colorRed;
	private static Sprite layoutTable;
	private static Character[] itemSlots;
	private static Image colorGreen;
	private static Sprite panelSprite;
	private static Image colorWhite;
	private static Image frameImage;
	private static Image cursorImage;
	private static Image arrowImage;
	public static long digitImagePaths = 0L;
	public static GameCanvas painter2 = GameMain.canvas;
	private static Character[] blackout;
	
	/**
	 * Turns a string into glyph indices for drawDigitString: space is 0, digits 1..10, and '/',
	 * '+', '-' and three named characters take 11..16.
	 */
	public static byte[] encodeDigits(String s) {
		byte[] asc = new byte[s.length()];
		
		for(int i=0; i<asc.length; i++) {
			char ch = s.charAt(i);
			switch(ch){
				case 0x95ea:// 闪
					asc[i] = 14;
					break;
				case 0x907f:// 避
					asc[i] = 16;
					break;
				case 0x548c:// 和
					asc[i] = 15;
					break;
				case ' ':
					asc[i] = 0;
					break;
				case '-':
					asc[i] = 13;
					break;
				case '+':
					asc[i] = 12;
					break;
				case '/':
					asc[i] = 11;
					break;
				default:
					// Digits map to 1..10 this way; other characters fall through here too and
					// give values outside the table's intended codes.
					asc[i] = (byte)(ch-'0'+1);
			}
		}
		
		return asc;
	}

	
	/**
	 * 等分颜色，生成等份color…
	 * @param levelCount
	 * @param colorBegin
	 * @param colorEnd
	 * @return 一个color数组，每个数组是一份color值…
	 */
	public static int[] blendRamp(int levelCount, int colorBegin, int colorEnd){
		int[] ramp = new int[levelCount];
		for(int i=0; i<ramp.length; i++) {
			ramp[i] = blendColor(i, levelCount, colorBegin, colorEnd);
		}
		
		return ramp;
	}
	
	
	/**
	 * Lets the player move a cursor over selectable and pick chooseCount consecutive units.
	 * Returns an empty array when nothing can be chosen, null on cancel (allowed only when
	 * allow_cancel), otherwise the marked units in array order.
	 */
	public static BattleUnit[] chooseUnits(BattleUnit[] selectable, int chooseCount, boolean allow_cancel){
		Vector chosen = null;
		
		if(selectable.length == 0 || chooseCount == 0){
			return new BattleUnit[0];
		} else {
			painter2.resetKeys();
			// Clamped so the window can never cover a unit twice.
			chooseCount = Math.min(chooseCount, selectable.length);
			int loop_out = 0;
			int available_count = selectable.length;
			int select_cur = 0;
			
			chosen = new Vector();
			setMessage(selectable[select_cur].hitDodged);
			/**
			 *  选择目标循环。
			 */
			while(loop_out == 0){
				painter2.updateKeyEdges();
				
				 if(painter2.isKeyRepeated(1)){
				    select_cur--;
				    // Up wraps from the first unit to the last.
				    if(select_cur<0) select_cur += available_count;
				    setMessage(selectable[select_cur].hitDodged);
				    
				 }else if(painter2.isKeyRepeated(16)){
				    select_cur++;
					select_cur %= available_count;
					setMessage(selectable[select_cur].hitDodged);
    
				}else if(painter2.isFireHeld()){
					// 选择完毕
					for(int i=0; i<selectable.length; i++){
						// The attackSound flag doubles as the selection mark; it was set by the
						// previous pass of this loop.
						if(selectable[i].attackSound){
							chosen.addElement(selectable[i]);
						}
					}
					loop_out = 1;
				}else if(allow_cancel && painter2.isRightSoftHeld())  {
					// Clear the marks before leaving so no unit stays highlighted.
					for(int i=0; i<selectable.length; i++) selectable[i].attackSound = false;
					
					painter2.clearReleasedKeys();
					return null;
				}
				
				painter2.clearReleasedKeys();
				
				// 选中从当前位置开始的chooseCount个单位（可绕回开头）
				for(int i=0; i<selectable.length; i++) {
					// Marks a window of chooseCount units starting at select_cur, wrapping past
					// the end. Example: 5 units, chooseCount 2, select_cur 4 gives threshold
					// 2-(5-4)=1, so index 4 and index 0 are marked and 1..3 are not.
					if(i>=(chooseCount-(available_count-select_cur))&&(i<select_cur || i>=select_cur+chooseCount)){
						selectable[i].attackSound = false;
					}else
						selectable[i].attackSound = true;
				}
				
				drawBackground(GameMain.graphics);
				if(!allow_cancel){
					drawGasBar(GameMain.graphics, (Character)selectable[select_cur]);
				}else
					drawHeroCards(GameMain.graphics);
				refreshScreen();
			}	
			
			// Marks are cleared on confirm as well, after their owners were copied into chosen.
			for(int i=0; i<selectable.length; i++) selectable[i].attackSound = false;
			BattleUnit[] result = new BattleUnit[chosen.size()];
			
			for(int i=0; i<chosen.size(); i++) {
				result[i] = (BattleUnit)chosen.elementAt(i);
			}
			
			return result;
		}
	}
	
	
     /**
      * Releases the party copy held in blackout; pickTitle-free menus rely on showGameMenu calling
      * this on exit.
      */
     public static void releaseUnits(){
 		GameHelper.releaseArray(blackout);
		blackout = null;
		GameMain.idleHook(2);
	}
	
    private static String pickTitle(){
		String title = "平平无奇";
		
		boolean nianshou = GameMain.imageCache[13]>=7 && GameMain.ownTeam2.countItem(1, 102)>0;
		
		if(nianshou){
			title = "痴情种子";
		}
		
		//精彩一生
		if(getAchievements(false).length()>=24) title = "精彩一生";
		
		//纵横天下
		if(GameMain.mates[0].age == 99 && GameMain.itemsUsed==0 && GameMain.battlesWon==0 && GameMain.stepCount>200){
			title= "纵横天下";
		}
		
		return title;
	}
	

	
	public static void advanceFrames(int frame_count){
		for(int i=0; i<frame_count ; i++){
			drawBackground(GameMain.graphics);
			drawHeroCards(GameMain.graphics);
			refreshScreen();
		}
	}
	
	private static int animationPhase;
	private static int activeTab;
	
	public static void setMessage(String msg){
		title = msg;
		drawMessage(GameMain.graphics);
	}
	

	/**
	 * Width is capped at 240, and panelX centers it on a 240-wide screen; 176 gives panelX 32.
	 */
	public static final int screenWidth = Math.min(176, 240);
	public static final int panelX = (240 - screenWidth)/2;
		
	private static Hashtable actions = new Hashtable();
	
	private static final int[][] backgroundImage;
	
	private static final int[][] layout;
	
	public static final byte[][] frameImages;
	
	private static final String[] menuLabels3;
	
	public static int battleBg ;
	
	private static int animationPhase3;
	private static int animationPhase2;
	
	public static void playBiFangEvent(Graphics g){
		if(confirmSend(g, 3)) {
			drawSprite(GameMain.graphics, 2, 1, 0x96, 0x10b);
			GameMain.currentScene.showDialog(-1, -1, "毕方", "毕方最喜欢轩辕哥哥了，就让毕方在战斗中助轩辕哥哥一臂之力吧！");
			drawBackground(g, true);
			int[] items = new int[]{ 13, 
					19, 20, 31, 37,
				};
			for(int i=0; i<items.length; i++){
				UnitInfo item = AttackAnimator.selectRecord(0, items[i]);
				GameMain.ownTeam2.addItem(items[i], 1);
				showMessage(g, "获得"+item.name, -1, 0);
			}
			
			showMessage(g, "请在装备界面为队友更换装备,并即时存档", -1, 0);
		}else{
			drawSprite(GameMain.graphics, 2, 3, 0x96, 0x10b);
			GameMain.currentScene.showDialog(-1, -1, "毕方", "让毕方参加战斗嘛，轩辕哥哥，毕方很有用的……毕方很想帮助轩辕哥哥呢！");
		}
	}
	
	/**
	 * 使用物品
	 */
	private static void useItem(Graphics g, UnitInfo item){
		
		// Items with this name prefix are kept for battle and are refused here before any target
		// is picked.
		if(item.name.startsWith("印度")){
			showMessage(g, "只可在战斗中使用!", -1, 0);
			return ;
		}
		
		Vector usees = new Vector(3);
		
		// cost 2 applies to every party member that passes checkCost; otherwise one chosen member.
		// Returning on a null pick leaves the item unconsumed.
		if(item.cost==2){
			for(int i=0; i<blackout.length; i++){
				if(blackout[i].checkCost(1, item)){
					usees.addElement(blackout[i]);
				}
			}
		}else{
			Character user = pickItemGroup(g);
			if(user == null){
				return ;
			}
			usees.addElement(user);
		}
		
		if(usees.size() == 0 ){
			showMessage(g, "不能使用!", -1, 0);
		}else{
			Character[] users = new Character[usees.size()];
			// hp, hp2 and maxhp hold {hp, mp} before use, after use and at maximum for each user
			// so the result screen can animate the change.
			int[][] hp = new int[usees.size()][2];
			int[][] hp2 = new int[usees.size()][2];
			int[][] maxhp = new int[usees.size()][2];
			
			for(int i=0; i<usees.size(); i++){
				Character user = (Character)usees.elementAt(i);
				users[i] = user;
				hp[i][0] = user.hp;
				hp[i][1] = user.mp;
				
				user.useItem(GameMain.ownTeam2, item);
				
				hp2[i][0] = user.hp;
				hp2[i][1] = user.mp;
				
				maxhp[i][0] = user.maxHp;
				maxhp[i][1] = user.maxMp;
			}
			
			drawMedicineResults(g, "使用药品", users, hp, hp2, maxhp);
			// One item is removed even when several members were affected.
			GameMain.ownTeam2.removeItem(item.width, 1);
		}
	}
	
	/**
	 * Appraisal loop: repeats until the player backs out of the item list. The item_id argument is
	 * overwritten before use.
	 */
	private static void handleAction(Graphics g, int item_id){
		while(true){
			UnitInfo[] items = GameMain.ownTeam2.listItems(new int[]{3}, true, false);
			
			if(items.length <= 0 ){
				showMessage(g, "没有物品可以鉴定!", -1, 0);
				return ;
			}
			
			item_id = chooseItem(g, items, "物品鉴定",(byte) 8);
			
			if(item_id>=0){
				UnitInfo item = items[item_id];
				
				byte[] metamorphoseBlack;
				//鉴定
				if(item.special){
					showMessage(g, "此物须专家鉴定" + item.name, -1, 0);
				}
				boolean expert = false;
					int option = chooseItem(g, 0, "选择鉴定方式", new String[]{"专家鉴定", "免费鉴定", "放弃鉴定"}, true);
					switch(option){
						case 0:
							// Continue returns to the item list without consuming the item when
							// the fee cannot be paid.
							if(!GameMain.ownTeam2.canAfford(item.spriteId)) continue;
							expert = true;
							break;
						case 1:
							expert = false;
							if(item.special){
								showMessage(g, "此物须专家鉴定" + item.name, -1, 0);
								return ;
							}
						break;
						case -1:
						case 2:
							continue;
					}
				
					drawFrame(g, (byte)11);
					showMessage(g, "各位看官瞧好了|开始鉴定" + item.name, -1, 0);
					boolean found = false;
					// Expert appraisal uses the deathFrames/castFrames chance tables, free
					// appraisal moveFrames/hitFrames; each entry is compared against
					// randomBelow(99) and the first hit wins, equipment first.
					metamorphoseBlack = expert ? item.deathFrames:item.moveFrames;
					
					for(int i=0; i<item.attackFrames.length; i++){
						if(GameHelper.randomBelow(99)<=metamorphoseBlack[i]){
							UnitInfo equip;
							equip = AttackAnimator.selectRecord(1, item.attackFrames[i]);
							showMessage(GameMain.graphics, "恭喜获得"+equip.name, -1, 0);
							GameMain.ownTeam2.addEquipment(equip.width, 1);
							found = true;
							break;
						}
					}
					
					if(!found){
						metamorphoseBlack = expert ? item.castFrames : item.hitFrames;
						for(int i=0; i<item.idleFrames.length; i++){
							if(GameHelper.randomBelow(99)<=metamorphoseBlack[i]){
								UnitInfo item2 = AttackAnimator.selectRecord(0, item.idleFrames[i]);
								showMessage(GameMain.graphics, "恭喜获得"+item2.name, -1, 0);
								GameMain.ownTeam2.addItem(item2.width, 1);
								found = true;
								break;
							}
						}
					}
					
					if(!found){
						showMessage(GameMain.graphics, "鉴定失败|"+item.name+"破碎了", -1, 0);
					}
					
					// The appraised item is consumed whether or not anything was found.
					GameMain.ownTeam2.removeItem(item.width, 1);
					
			}else{
				break;
			}
		}

	}

	private static void drawScrollList(Graphics g, int frame, String[] strings, int x, int y, int width, int height, int whiteColor, int shadowColor){
		int stringHeight = GameCanvas.textHeight + 5;
		
		if(strings != null){
			// Scroll offset cycles over the full list height plus the box height and starts at
			// -height, so text enters from the bottom of the box and leaves at the top before
			// repeating.
			int msgcIndex = (frame % ((strings.length*stringHeight + height)/1) * 1 - height);
			
			GameCanvas.saveAndSetClip(g, x, y, width, height);
			
			for(int i=0; i<strings.length; i++){
				String commentMsg = strings[i];
				// Only lines whose baseline lies within half a line of the clip box are drawn; the
				// others are skipped.
				if(i*stringHeight - msgcIndex > - stringHeight/2&& i*stringHeight - msgcIndex < height + stringHeight/2){
					drawOutlinedText2(g, commentMsg, x+width/2, y-msgcIndex+i*stringHeight, whiteColor, shadowColor, 0x3);
				}
			}
			
			GameCanvas.restoreClip(g);
		}
	}
	
	/**
	 * 显示气槽、能力值
	 */
	private static void drawGasBar(Graphics g, Character unit){
		drawSprite(g, unit.level, 0, 0, 0x154);
		
		Image tmp1 = GameMain.loadBattleImage("/u_gas.png");

		int width1 = tmp1.getWidth();
		int height1 = tmp1.getHeight();
		
		int startX = panelX + 100;
		int startY = layout[18][1] + 4;
		
		int[][] hp = new int[][]{
				{unit.hp, unit.maxHp, 12386304, 
					16541287, 16711680, 12386304},
				{unit.mp, unit.maxMp, 4980953, 
					11371516, 4980953, 4980953}
		};
		
		for(int i=0; i<hp.length; i++){
			int barY = startY + i*16;
			
			drawDigitString(g, 2, 0, encodeDigits(hp[i][0]+"/"+hp[i][1]), startX+width1/2, barY, 2);
			drawLayeredBorder(g, startX - 1, barY + 8, width1+2, 6, backgroundImage[4], false);
			// Bar length is width1 scaled by current/max; a max of 0 throws ArithmeticException.
			int width  = width1 * hp[i][0]/(hp[i][1]);
			
			// The four colors after current and max are drawn as four stacked one-pixel rows.
			for(int k=0; k<4; k++){
				g.setColor(hp[i][k+2]);
				g.drawLine(startX, barY+9+k, startX + width -1, barY+9+k);
			}
		}
		
		int barY = startY+16*2;
		barY -= 4;
		// Same scaling for rage; maxRage must be non-zero.
		int width  = width1 * unit.rage/(unit.maxRage);
		
		drawLayeredBorder(g, startX, barY + 7, width1, height1, backgroundImage[5], false);
		painter2.drawImageClipped(tmp1, 0, 0, width, height1, 0, startX, barY + 7, 0);
		
	}
	
	public static void showGameMenu(Graphics g, GameScene scene){
		copyCharacters();
		int boxX = layout[24][0] + 15;
		int boxY = layout[24][1] + 15;
		int boxW = layout[24][2] - 30;
		int boxH = layout[24][3] - 30;
		int menuIndex = 0;
		boolean running = true;
		
		while(running){
			painter2.updateKeyEdges();
			
			if(painter2.isKeyPressed(4 | 0x10)){
				// Adding length-1 steps back one place without going negative.
				menuIndex = (menuIndex + (menuLabels3.length - 1)) % menuLabels3.length;
			}else if(painter2.isKeyPressed(0x40 | 1)){
				menuIndex++;
				menuIndex %= menuLabels3.length;
			}else if(painter2.isFireHeld()){
				animationPhase = 0;
				activeTab = 0;
				switch(menuIndex){
					case 0:
						{
							drawBackground(g, false);
							Character role = pickItemGroup(g);
							if(role != null){
								drawHeroStats(g, role);
							}
							break;
						}
					case 1:
						showMedicine(g);
						break;
					case 2:
						manageManuals(g);
						break;
					case 3:
						manageSpecialItems(g);
						break;
					case 4:
						saveGame(g);
						break;
					case 5:
						showSystemMenu(g);
						break;
				}
			}else if(painter2.isRightSoftHeld()){
				running = false;
			}
			
			painter2.clearReleasedKeys();
			
			// Redrawn every pass, including after a submenu returns, so its screen is covered.
			drawBackground(g, true);
			drawFrame(g, (byte)1);
			drawOutlinedText2(g, menuLabels3[menuIndex], layout[1][0] + layout[1][2]/2, layout[1][1] + layout[1][3]/2, 7287808, 16704676, 3);
			drawFrame(g, (byte)24);
			drawFramedBox(g, boxX, boxY, boxW, boxH, (byte)0, (byte)5, (byte)5);
			
			// 圆角内框
			g.setColor(12372);
			g.drawLine(boxX + 18, boxY, boxX + boxW - 18, boxY);
			g.drawLine(boxX + 18, boxY + boxH - 1, boxX + boxW - 18, boxY + boxH - 1);
			g.fillRect(boxX + 18, boxY + 2, boxW - 36, boxH - 4);
			g.drawLine(boxX, boxY + 18, boxX, boxY + boxH - 18);
			g.drawLine(boxX + boxW - 1, boxY + 18, boxX + boxW - 1, boxY + boxH - 18);
			g.fillRect(boxX + 2, boxY + 18, boxW - 4, boxH - 36);
			
			drawTabIcons(g, (byte)24, 45, menuIndex);
			refreshScreen();
		}
		
		// Pairs with copyCharacters at the start of this method.
		releaseUnits();
	}
	
	/**
	 * 滚动显示文字，直到全部移出屏幕
	 */
	private static void scrollCredits(Graphics g, String text){
		boolean initialized = false;
		// Particles are set up here only if none exist, and released at the end only in that case,
		// so an outer owner keeps its own.
		if(currentPanel == null){
			initParticles();
			initialized = true;
		}
		
		String[] lines = GameHelper.splitText(text, '|', 240 - 40);
		int top = 344;
		int x = (240 - 100) / 2;
		
		// Runs until the last line has scrolled above the top; the text moves 2 pixels per frame
		// from y 344.
		while(top + lines.length * 24 > 0){
			top -= 2;
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(16777215);
			
			for(int i=0; i<lines.length; i++){
				int lineY = top + i * 24;
				// The lower bound -118 leaves room for picture lines, which draw 118 pixels below
				// their text row.
				if(lineY > -118 && lineY < 320){
					// 以##开头的行显示图片
					if(lines[i].startsWith("##")){
						// A "##" line names a sprite by the single digit after the marker; a
						// non-digit there throws NumberFormatException.
						int pictureId = Integer.parseInt(lines[i].substring(2, 3));
						int frame = 0;
						if(pictureId == 1){
							frame = GameMain.imageCache[13] >= 7 ? 1 : 4;
						}else if(pictureId == 2){
							frame = GameMain.imageCache[54] >= 3 ? 1 : 4;
						}
						drawSprite(g, pictureId, frame, x, top + 24*i + 118);
					}else{
						drawOutlinedText(g, lines[i], x, top + 24*i, 4473924, 16777215, 6);
					}
				}
			}
			
			drawParticles(g);
			refreshScreen();
		}
		
		if(initialized){
			releaseParticles();
		}
	}
	
	public static void drawOutlinedText2(Graphics g, String text, int x, int y, int outlineColor, int textColor, int anchor){
		// Equal colors skip the four offset passes and draw plain text.
		if(outlineColor != textColor){
			g.setColor(outlineColor);
			GameMain.canvas.drawAlignedString(g, text, x - 1, y - 1, anchor);
			GameMain.canvas.drawAlignedString(g, text, x + 1, y - 1, anchor);
			GameMain.canvas.drawAlignedString(g, text, x - 1, y + 1, anchor);
			GameMain.canvas.drawAlignedString(g, text, x + 1, y + 1, anchor);
		}
		g.setColor(textColor);
		GameMain.canvas.drawAlignedString(g, text, x, y, anchor);
	}
	
	private static void drawMessageBox(Graphics g, String text, boolean centered){
		int width = layout[2][2];
		int height = layout[2][3];
		int x = layout[2][0];
		int y = layout[2][1];
		
		drawFrame(g, (byte)2);
		drawFrameWithColors(g, (byte)2, (byte)0, (byte)1);
		
		if(text != null){
			g.setColor(15060319);
			String[] lines = GameHelper.splitText(text, '|', width - 25);
			for(int i=0; i<lines.length; i++){
				if(centered){
					painter2.drawAlignedString(g, lines[i], x + width/2, y + 11 + 9 + i*22, 3);
				}else{
					painter2.drawAlignedString(g, lines[i], x + 10, y + 11 + 9 + i*22, 6);
				}
			}
		}
	}
	
	/**
	 * 执行主菜单选项，返回true表示离开菜单
	 */
	private static boolean runMenuAction(Graphics g, int index){
		boolean done = false;
		// painter maps the visible menu index to an action code, so items can be reordered or left
		// out without changing the cases.
		switch(painter[index]){
			case 0:
				GameMain.newGame();
				done = true;
				break;
			case 1:
				if(GameMain.continueGame()){
					done = true;
				}
				break;
			case 2:
				showTextPage(g, GameHelper.getInfo((byte)0), false);
				break;
			case 3:
				showTextPage(g, GameHelper.getInfo((byte)1), true);
				break;
			case 4:
				GameHelper.openLink(GameHelper.getInfo((byte)20), true);
				break;
			case 5:
				// Exit is prepared before the optional link prompt, and the menu is left whatever
				// the answer.
				done = true;
				GameMain.prepareExit();
				if(GameHelper.canOpenLinks() && confirmMessage(g,
						"更多游戏心得，|百万经典大作|尽在wap.xingchen.example|是否跳转星辰官网？",
						false)){
					GameHelper.openLink(GameHelper.getInfo((byte)21), true);
				}
				break;
			case 6:
				GameHelper.openLink(GameHelper.getInfo((byte)21), true);
				break;
		}
		return done;
	}
	
	/**
	 * 取缓存的渐变色，没有则生成并缓存
	 */
	private static int[] getCachedRamp(int levelCount, int colorBegin, int colorEnd){
		// The key joins the three numbers with no separator, so different argument sets can
		// produce the same string and share one cached ramp.
		String key = "" + colorBegin + colorEnd + levelCount;
		int[] ramp;
		if(actions.containsKey(key)){
			ramp = (int[])actions.get(key);
		}else{
			ramp = blendRamp(levelCount, colorBegin, colorEnd);
			actions.put(key, ramp);
		}
		return ramp;
	}


}
