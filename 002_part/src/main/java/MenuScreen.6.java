import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MenuScreen {
   public static int beigeColor;
   public static int redColor;
   public static int tealColor;
   public static int whiteColor;
   public static int maxValue;
   public static GameCanvas canvas;
   public static final int viewWidth;
   public static final int viewLeft;
   private static Hashtable cache;
   private static final int[][] borderColors;
   private static final int[][] frameRects;
   private static Sprite menuSprite;
   public static final byte[][] rateTable;
   private static final String[] resourceNames;
   private static Sprite headSprite;
   private static Character[] members;
   private static int listOffset;
   private static int listCursor;
   public static int zoneType;
   private static int frameTick;
   private static int menuState;

   private static void useItem(Graphics g, UnitInfo item) {
      if (item.name.startsWith("印度")) {
         showMessage(g, "只可在战斗中使用!", -1, 0);
      } else {
         Vector players = new Vector(3);
         int target;
         Character pIt;
         // A cost of 2 applies the item to every member for whom checkCost accepts it; any other
         // cost asks for a single target.
         if (item.cost == 2) {
            for(target = 0; target < members.length; ++target) {
               if (members[target].checkCost(1, item)) {
                  players.addElement(members[target]);
               }
            }
         } else {
            pIt = selectCharacter(g);
            if (pIt == null) {
               return;
            }

            players.addElement(pIt);
         }

         if (players.size() == 0) {
            showMessage(g, "不能使用!", -1, 0);
         } else {
            Character[] players2 = new Character[players.size()];
            int[][] before = new int[players.size()][2];
            int[][] after = new int[players.size()][2];
            int[][] max = new int[players.size()][2];

            // HP and MP are recorded before and after use so the result screen can animate the
            // change for each member.
            for(target = 0; target < players.size(); ++target) {
               pIt = (Character)players.elementAt(target);
               players2[target] = pIt;
               before[target][0] = ((BattleUnit)pIt).hp;
               before[target][1] = ((BattleUnit)pIt).mp;
               pIt.useItem(GameMain.ownTeam, item);
               after[target][0] = ((BattleUnit)pIt).hp;
               after[target][1] = ((BattleUnit)pIt).mp;
               max[target][0] = ((BattleUnit)pIt).maxHp;
               max[target][1] = ((BattleUnit)pIt).maxMp;
            }

            drawMedicineResults(g, "使用药品", players2, before, after, max);
            // One unit is removed only after the effect was applied to at least one member;
            // returning early or finding no eligible member keeps the item.
            GameMain.ownTeam.removeItem(item.width, 1);
         }
      }
   }

   private static void manageManuals(Graphics g) {
      String[] options = new String[]{"学习秘籍", "淘汰出售", "返回列表"};
      boolean keep = true;

      while(keep) {
         UnitInfo[] items = GameMain.ownTeam.listItems(new int[]{1}, true, true);
         int listIndex = chooseItem(g, items, "秘籍列表", (byte)3);
         if (listIndex < 0) {
            keep = false;
         } else {
            UnitInfo item = items[listIndex];
            int action = showMenu(g, 0, null, options, true);
            Character curCharacter;
            switch(action) {
            case 0:
               curCharacter = selectCharacter(g);
               if (curCharacter != null) {
                  if (curCharacter.checkCost(1, item)) {
                     // curCharacter was already checked for null above, so this test always passes
                     // here.
                     if (curCharacter != null) {
                        boolean isAdd = curCharacter.useItem(GameMain.ownTeam, item);
                        // The manual is consumed only when useItem reports that it took effect;
                        // the result text is shown either way.
                        if (isAdd) {
                           GameMain.ownTeam.removeItem(item.width, 1);
                        }

                        showMessage(GameMain.screenGraphics, curCharacter.resultText, -1, 0);
                     }
                  } else {
                     showMessage(GameMain.screenGraphics, curCharacter.resultText, -1, 0);
                  }
               }
               break;
            case 1:
               runTradeDialog(g, 1, item);
            }
         }
      }

   }

   private static void manageSpecialItems(Graphics g) {
      String[] options = new String[]{"使用物品", "淘汰出售", "返回列表"};
      boolean keep = true;

      while(keep) {
         UnitInfo[] items = GameMain.ownTeam.listItems(new int[]{3}, true, true);
         int listIndex = chooseItem(g, items, "特殊列表", (byte)2);
         if (listIndex < 0) {
            keep = false;
         } else {
            UnitInfo item = items[listIndex];
            int action = showMenu(g, 0, null, options, true);
            switch(action) {
            case 0:
               showMessage(GameMain.screenGraphics, "无法使用", -1, 0);
               break;
            case 1:
               // Items whose spriteId is zero or less cannot be sold; spriteId also serves as the
               // appraisal fee elsewhere in this class.
               if (item.spriteId <= 0) {
                  showMessage(GameMain.screenGraphics, "此物品不得出售", -1, 0);
               } else {
                  runTradeDialog(g, 1, item);
               }
            }
         }
      }

   }

   private static void drawRoleSelect(Graphics g) {
      int SelF = 11;
      int Tf1 = 12;
      int L1 = frameRects[11][0] + 10;
      int T1 = frameRects[11][1] + 16;
      int W1 = frameRects[11][2] - 20;
      int H1 = 30;
      int SelH = 3;
      int PosX1 = L1 + W1 / 2;
      int PosX2 = L1 + W1 - 10;
      String[] txt = new String[]{"战斗", "待命"};
      String[][] m = new String[members.length][];

      for(int t = 0; t < members.length; ++t) {
         m[t] = GameHelper.splitText(((BattleUnit)members[t]).description, '|', W1);
      }

      int MsgToY = 0;
      int scrollTick = 0;
      drawBackground(g, true);
      boolean f = true;

      while(f) {
         GameCanvas.updateKeyEdges();
         // Up and down move the highlighted member, clamped between the first and the last member.
         if (GameCanvas.isKeyRepeated(1)) {
            if (MsgToY > 0) {
               --MsgToY;
            }
         } else if (GameCanvas.isKeyRepeated(16)) {
            if (MsgToY < members.length - 1) {
               ++MsgToY;
            }
         } else if (GameCanvas.isFireHeld()) {
            Character player = members[MsgToY];
            // Role 0 can never be benched. Role 2 can only join through the event below unless
            // weaponLevel is 2.
            if (player.role == 0) {
               showMessage(g, "主角必须在队伍中", -1, 0);
            } else if (player.speed2) {
               player.speed2 = false;
            } else if (player.role == 2 && GameMain.weaponLevel != 2) {
               playBiFangEvent(g);
            } else {
               player.speed2 = true;
            }
         } else if (GameCanvas.isRightSoftHeld()) {
            f = false;
         }

         GameCanvas.clearReleasedKeys();
         drawFrame(g, (byte)10);
         drawOutlinedText2(g, "参战角色设定", frameRects[10][0] + frameRects[10][2] / 2, frameRects[10][1] + frameRects[10][3] / 2, 8675883, 16704676, 3);
         drawFrame(g, (byte)11);

         for(int y = 0; y < members.length; ++y) {
            int yPos = T1 + y * 33;
            int bgColor;
            int BG;
            int TC;
            int FC;
            boolean PT;
            if (y == MsgToY) {
               bgColor = 964017;
               BG = 3;
               TC = 7287808;
               FC = 16704676;
               PT = false;
            } else {
               bgColor = 12372;
               BG = 0;
               TC = 16686112;
               FC = 16686112;
               PT = true;
            }

            drawGradientRect(g, L1 + 2, yPos + 2, W1 - 4, 26, true, bgColor, bgColor);
            drawHead(g, members[y].role, PT, L1 + 6, yPos + 7);
            drawCornerFrame(g, L1, yPos, W1, 30, (byte)1, (byte)BG, (byte)BG);
            drawOutlinedText2(g, ((BattleUnit)members[y]).name, PosX1, yPos + 15, TC, FC, 3);
            drawOutlinedText2(g, members[y].speed2 ? txt[0] : txt[1], PosX2, yPos + 15, TC, FC, 10);
            // description panel of the selected member
            drawFrame(g, (byte)12);
            drawItemCell(g, scrollTick++, m[MsgToY], frameRects[12][0], frameRects[12][1] + 2, frameRects[12][2], frameRects[12][3] - 4, 16704676, 16704676);
         }

         refreshScreen();
      }

   }

   public static void playBiFangEvent(Graphics g) {
      int r3 = 3;
      // A confirmed message triggers the joining dialog and hands out the item list below;
      // declining shows only the pleading line.
      if (confirmSendMessage(g, r3)) {
         drawSprite(GameMain.screenGraphics, 2, 1, 150, 267);
         GameMain.dialog.showDialog(-1, -1, "毕方", "毕方最喜欢轩辕哥哥了，就让毕方在战斗中助轩辕哥哥一臂之力吧！");
         drawBackground(g, true);
         // items handed over when Bi Fang joins the party
         int[] itemIds = new int[]{13, 19, 20, 31, 37};

         for(int i = 0; i < itemIds.length; ++i) {
            UnitInfo p = DataTables.selectRecord(0, itemIds[i]);
            GameMain.ownTeam.addItem(itemIds[i], 1);
            showMessage(g, "获得" + p.name, -1, 0);
         }

         showMessage(g, "请在装备界面为队友更换装备,并即时存档", -1, 0);
      } else {
         drawSprite(GameMain.screenGraphics, 2, r3, 150, 267);
         GameMain.dialog.showDialog(-1, -1, "毕方", "让毕方参加战斗嘛，轩辕哥哥，毕方很有用的……毕方很想帮助轩辕哥哥呢！");
      }

   }

   private static void drawMedicineResults(Graphics g, String s, Character[] p, int[][] oldValue, int[][] newValue, int[][] Max) {
      int Caption = 24;
      int CaptionY = 20;
      int w = 160;
      int h = 40 + Caption * p.length;
      int l1 = viewLeft + (viewWidth - w) / 2;
      int t1 = 50 + (220 - h) / 2;
      int[] Ypw = new int[]{11862016, 20981};
      int XPos = 2;
      int YPos = 2;
      int TextColor = 11;
      int HpBarW = 60;
      int HpyFrame = 90;
      int MinHeight = 0;
      int thisChanges = 0;
      boolean f = true;

      while(f) {
         GameCanvas.updateKeyEdges();
         // The loop runs until fire or the right soft key is held; the animation itself never ends
         // the loop.
         if (!GameCanvas.isFireHeld()) {
            if (!GameCanvas.isRightSoftHeld()) {
               GameCanvas.clearReleasedKeys();
               // the bars grow a step further each frame until they reach the new values
               thisChanges += ((BattleUnit)p[0]).maxMp / 20;
               drawGradientRect(g, l1 + 3, t1 + 3, w - 6, h - 6, false, 615290, 628154);
               drawCornerFrame(g, l1, t1, w, h, (byte)1, (byte)2, (byte)0);

               for(int i = 0; i < p.length; ++i) {
                  int mTop = t1 + i * Caption + CaptionY;
                  drawOutlinedText(g, ((BattleUnit)p[i]).name, l1 + 40, mTop + 12, 7287808, 16238935, 3);

                  for(int t = 0; t < 2; ++t) {
                     int Top = mTop + t * 13;
                     // The bar is drawn at the old value plus the growth so far, capped at the new
                     // value, then scaled to a width out of 60 pixels. For example, old 40, growth
                     // 30, new 100 and max 200 give min(70, 100) * 60 / 200 = 21 pixels.
                     int TW = Math.min(oldValue[i][t] + thisChanges, newValue[i][t]) * HpBarW / Max[i][t];
                     g.setColor(Ypw[t]);
                     g.fillRect(HpyFrame + 1, Top + 1, TW, 7);
                     drawLayeredBorder(g, HpyFrame, Top, HpBarW + 1, 10, borderColors[8], false);
                  }
               }

               refreshScreen();
               continue;
            }
         }

         f = false;
      }
   }

   public static void openShop(Graphics graphics, int mapIdx, Scene stage) {
      copyCharacters();
      // -2 never matches a menu result, including -1 for cancel, so shops that are absent cannot
      // be selected.
      int sellIndex = -2;
      int petIndex = -2;
      int evalIndex = -2;
      // Slot 1 of the map's shop record holds the sequence id used for the artifact shop and slot
      // 3 flags the appraisal shop; a value above zero enables each one.
      boolean hasPetShop = GameMain.mapData[mapIdx][0][1] > 0;
      boolean hasEvalShop = GameMain.mapData[mapIdx][0][3] > 0;
      String[] opts;
      int buyIndex;
      if (hasPetShop && hasEvalShop) {
         opts = new String[]{"购买商品", "鉴赏神器", "物品鉴定", "退出商店"};
         buyIndex = 0;
         petIndex = 1;
         evalIndex = 2;
      } else if (hasPetShop) {
         opts = new String[]{"购买商品", "鉴赏神器", "退出商店"};
         buyIndex = 0;
         petIndex = 1;
      } else if (hasEvalShop) {
         opts = new String[]{"购买商品", "物品鉴定", "退出商店"};
         buyIndex = 0;
         evalIndex = 1;
      } else {
         opts = new String[]{"购买商品", "退出商店"};
         buyIndex = 0;
      }

      // The list scroll position is reset so each visit to the shop starts at the top of the list.
      listOffset = 0;
      listCursor = 0;
      boolean sExit = true;

      while(sExit) {
         GameMain.dialog.refreshIfLoaded();
         int sel = showMenu(graphics, 0, "欢迎光临", opts, true);
         GameMain.dialog.refreshIfLoaded();
         if (sel == buyIndex) {
            buyItems(graphics, mapIdx);
         } else if (sel == petIndex) {
            runSequence(GameMain.mapData[mapIdx][0][1], true);
         } else if (sel == evalIndex) {
            appraiseItems(graphics, mapIdx);
         } else {
            sExit = false;
         }
      }

      pickTitle();
   }

   private static void buyItems(Graphics graphics, int mapIdx) {
      short shopType = GameMain.mapData[mapIdx][0][0];
      boolean f = true;

      while(f) {
         UnitInfo[] atbs = DataTables.loadRecords(shopType, GameMain.mapData[mapIdx][1]);
         // The list style depends on the shop type: type 0 uses style 6 and trades in mode 2, and
         // every other type trades in mode 3.
         byte ctype = (byte)(6 + shopType);
         int listIndex = chooseItem(graphics, atbs, "购买物品", ctype);
         if (listIndex < 0) {
            f = false;
         } else if (shopType == 0) {
            runTradeDialog(graphics, 2, atbs[listIndex]);
         } else {
            runTradeDialog(graphics, 3, atbs[listIndex]);
         }
      }

   }

   private static void appraiseItems(Graphics graphics, int mapIdx) {
      boolean f = true;

      while(f) {
         UnitInfo[] atbs = GameMain.ownTeam.listItems(new int[]{3}, true, false);
         if (atbs.length <= 0) {
            showMessage(graphics, "没有物品可以鉴定!", -1, 0);
            return;
         }

         UnitInfo atb = null;
         int listIndex = -1;
         listIndex = chooseItem(graphics, atbs, "物品鉴定", (byte)8);
         if (listIndex < 0) {
            return;
         }

         atb = atbs[listIndex];
         if (atb.special) {
            showMessage(graphics, "此物须专家鉴定" + atb.name, -1, 0);
         }

         String[] opts = new String[]{"专家鉴定", "免费鉴定", "放弃鉴定"};
         boolean isExp = false;
         switch(showMenu(graphics, 0, "选择鉴定方式", opts, true)) {
         case -1:
         case 2:
            continue;
         case 0:
            // When the team cannot pay the expert fee, the loop goes back to the item list without
            // appraising anything.
            if (!GameMain.ownTeam.payCost(atb.spriteId)) {
               continue;
            }
            isExp = true;
            break;
         case 1:
            isExp = false;
            // Items flagged special can only be appraised by the expert, so choosing the free
            // appraisal leaves this screen altogether.
            if (atb.special) {
               showMessage(graphics, "此物须专家鉴定" + atb.name, -1, 0);
               return;
            }
            break;
         default:
            break;
         }

         drawFrame(graphics, (byte)11);
         showMessage(graphics, "各位看官瞧好了|开始鉴定" + atb.name, -1, 0);
         boolean chStatus = false;
         // the expert appraisal uses its own odds; goods are tried before items
         byte[] results = isExp ? atb.deathFrames : atb.moveFrames;

         int i = 0;
         while(i < atb.attackFrames.length) {
            // A roll passes when it is at or below the table entry, so each entry works as a
            // percent chance; the first passing entry wins and the rest are not tried.
            if (GameHelper.randomBelow(99) > results[i]) {
               ++i;
               continue;
            }

            UnitInfo p = DataTables.selectRecord(1, atb.attackFrames[i]);
            showMessage(GameMain.screenGraphics, "恭喜获得" + p.name, -1, 0);
            GameMain.ownTeam.addGoods((int)p.width, 1);
            chStatus = true;
            break;
         }

         if (!chStatus) {
            // Only when no goods entry passed are the item odds tried, again taking the first
            // entry whose roll passes.
            results = isExp ? atb.castFrames : atb.hitFrames;

            for(i = 0; i < atb.idleFrames.length; ++i) {
               int rnum = GameHelper.randomBelow(99);
               int pNum = results[i];
               if (rnum <= pNum) {
                  UnitInfo p = DataTables.selectRecord(0, atb.idleFrames[i]);
                  showMessage(GameMain.screenGraphics, "恭喜获得" + p.name, -1, 0);
                  GameMain.ownTeam.addItem(p.width, 1);
                  chStatus = true;
                  break;
               }
            }
         }

         if (!chStatus) {
            showMessage(GameMain.screenGraphics, "鉴定失败|" + atb.name + "破碎了", -1, 0);
         }

         // The appraised item is removed whatever the outcome, including after a reward was
         // granted.
         GameMain.ownTeam.removeItem(atb.width, 1);
      }

   }

   public static boolean consumeTalisman(int monsterType) {
      boolean chutItemResult = false;
      int smitems = 42;
      // Item 42 serves as the chip item staked in this draw.
      int sit = GameMain.ownTeam.countItems(0, 42);
      short[][][] msData = GameMain.monsterSpawns;
      short curNum = msData[monsterType][0][0];
      // The first row of the monster entry holds the stake. Rows 1 to the end hold chance, record
      // type, record id and amount.
      if (sit < curNum) {
         showMessage(GameMain.screenGraphics, "筹码数量不够", -1, 0);
         chutItemResult = false;
      } else {
         GameMain.ownTeam.spendItems((short)smitems, curNum);
         showMessage(GameMain.screenGraphics, "押上筹码" + curNum + "个", -1, 0);
         int last = msData[monsterType].length - 1;

         // The rows are tried in order and the first roll at or below a row's chance pays out, so
         // earlier rows take priority.
         for(int i = 1; i < last + 1; ++i) {
            int rate = GameHelper.randomBelow(99);
            if (rate <= msData[monsterType][i][0]) {
               short itype = msData[monsterType][i][1];
               short ibno = msData[monsterType][i][2];
               short amounts = msData[monsterType][i][3];
               UnitInfo ptmp = DataTables.selectRecord(itype, ibno);
               showMessage(GameMain.screenGraphics, "恭喜获得" + ptmp.name + amounts + '个', -1, 0);
               if (itype == 0) {
                  GameMain.ownTeam.addItem(ibno, amounts);
               } else {
                  GameMain.ownTeam.addGoods((int)ibno, (int)amounts);
               }

               chutItemResult = true;
               break;
            }
         }

         if (!chutItemResult) {
            showMessage(GameMain.screenGraphics, "血本无归", -1, 0);
            // A losing draw still returns true, because the chips were spent; false is returned
            // only when there were too few chips.
            chutItemResult = true;
         }
      }

      return chutItemResult;
   }

   public static void setZoneType(String mapSprite) {
      // Prefixes b_1 and b_2 give zone 3, b_5 gives zone 1, and b_3 and b_4 give zone 2; any other
      // prefix keeps the previous zoneType.
      if (!mapSprite.startsWith("/b_1") && !mapSprite.startsWith("/b_2")) {
         if (mapSprite.startsWith("/b_5")) {
            zoneType = 1;
         } else if (mapSprite.startsWith("/b_3") || mapSprite.startsWith("/b_4")) {
            zoneType = 2;
         }
      } else {
         zoneType = 3;
      }

   }

   static {
      beigeColor = 15654848;
      redColor = 16711680;
      tealColor = 1100972;
      whiteColor = 16777215;
      maxValue = 10000;
      canvas = GameMain.canvas;
      viewWidth = Math.min(176, 240);
      // The view is centred in a 240-pixel width; a view 176 wide gives a left offset of 32.
      viewLeft = (240 - viewWidth) / 2;
      cache = new Hashtable();
      borderColors = new int[][]{new int[0], {12876, 3080161, 12876}, {2759708, 3080161, 12876, 628154}, {2759708, 3080161, 12876, 12372}, {0}, {15944960}, {2759708, 3080161, 12876, 12372}, {12876, 3080161, 12876, 11914447}, {12876, 3080161, 610917}};
   }
}
