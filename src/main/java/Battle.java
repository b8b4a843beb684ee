/*
 * Runs one battle from setup to cleanup. startBattle stores the flags and turn limit in static
 * fields, loads the enemy team and builds units with allies first and foes after. It then loads
 * sprites, places both sides, shows any pending message and loops rounds until result is nonzero.
 * Last, finish clears state and nulls the sides. The static fields flags, limit and result are
 * shared with the rest of the game. Calling setMessage before startBattle queues a panel that is
 * shown once and then cleared.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class Battle {

	/**
	 * Screen position of the message panel; set by setMessage and passed to drawSprite in
	 * showMessage.
	 */
	int panelX;

	int panelY;

	private Graphics graphics = GameMain.screenGraphics;

	/**
	 * Body text shown once by showMessage; null or empty skips the panel entirely.
	 */
	String message = "";

	String caption = "";

	/**
	 * Points at the most recently constructed Battle.
	 */
	public static Battle instance;

	public BattleSide playerSide;

	public BattleSide enemySide;

	public BattleUnit[] units;

	/**
	 * Bit set from startBattle: 0x2 makes the player side act automatically, 0x4 turns off the
	 * early enemy-flee roll, 0x10 and 0x20 feed tickTimer, 0x40 and 0x400 force refreshMembers,
	 * and 0x80 caps the player's turns.
	 */
	public static int flags;

	/**
	 * Serves as the turn cap under flag 0x80 and as the tickTimer value under flags 0x10 and 0x20.
	 */
	public static int limit;

	public static final int[][] startPoints = new int[][] { { 211, 144 }, { 182, 169 }, { 151, 208 } };

	public static final int[][] spawnPoints = new int[][] { { 91, 140 }, { 60, 166 }, { 28, 195 }, { 96, 166 }, { 79, 185 } };

	/**
	 * Zero while the battle runs; finish reads 1 as a win, 2 as defeat, 3 as the player fleeing
	 * and 4 as the enemy fleeing.
	 */
	public static int result = 0;

	public Battle() {
		instance = this;
	}

	/**
	 * Clears status counters on every entry of members, not only the first entryCount used in
	 * units.
	 */
	private void finish(int battleResult) {
		GameMain.stepCount++;
		for (int i = 0; i < playerSide.members.length; i++) {
			BattleUnit unit = playerSide.members[i];
			unit.burnTurns = 0;
			unit.confusedTurns = 0;
			unit.frozenTurns = 0;
			unit.buffTurns = 0;
		}
		MenuScreen.advanceFrames(6);
		// Result 4 has no break, so an enemy escape also plays the victory music, runs settleBattleReward
		// and counts as a win.
		switch (battleResult) {
		case 4:
			MenuScreen.showMessage(graphics, "敌人逃跑", 10, 3);
		case 1:
			GameHelper.playMusic(3, false);
			((Bag) playerSide).settleBattleReward();
			GameMain.turnCount++;
			break;
		case 2:
			MenuScreen.showMessage(graphics, "我方战败", 10, 3);
			break;
		case 3:
			GameMain.itemsUsed++;
			MenuScreen.showMessage(graphics, "我方逃跑", 10, 3);
		}
		// Flag 0x40 or 0x400 makes playerSide refresh its members whatever the battle result was.
		if ((flags & 0x40) != 0 || (flags & 0x400) != 0) {
			playerSide.refreshMembers();
		}
		// After this block units, playerSide and enemySide are null, so sortAndPaint,
		// syncPositions or finishTurn called after finish would throw.
		GameHelper.clearArray(units);
		units = null;
		playerSide.dispose();
		playerSide = null;
		enemySide.dispose();
		enemySide = null;
		MenuScreen.release();
		GameHelper.playMusic(0, true);
		GameMain.scene.refreshSprites();
	}

	/**
	 * Units whose sheetName plus sheetId match share one SpriteSheet through the cache. If loading
	 * throws, that unit's sheet stays null and nothing is cached, so the next unit with the same
	 * key tries again. Each unit gets its own clones of the two templates.
	 */
	private void initUnits() {
		Hashtable spriteCache = new Hashtable();
		Sprite effectTemplate = new Sprite("f_effect", 0, true);
		Sprite shadowTemplate = new Sprite("a_zhishi", 0, true);
		for (int idx = 0; idx < units.length; ++idx) {
			BattleUnit unit = units[idx];
			unit.lastDamage = new Sprite();
			String cacheKey = new StringBuffer().append(unit.sheetName).append(unit.sheetId).toString();
			if (spriteCache.containsKey(cacheKey)) {
				unit.lastDamage.sprites = (SpriteSheet) spriteCache.get(cacheKey);
			} else {
				try {
					unit.lastDamage.sprites = new SpriteSheet(unit.sheetName, unit.sheetId, true);
					spriteCache.put(cacheKey, unit.lastDamage.sprites);
				} catch (Exception e) {
					;
				}
			}
			unit.sprite = effectTemplate.clone();
			unit.effectSprite = shadowTemplate.clone();
		}
	}

	private void runRounds() {
		// The flee roll happens only when the player's averageSpeed beats the enemy's by more than
		// 10 and flag 0x4 is clear. With speeds 40 and 20 the bar is 10, so a randomBelow(99)
		// value under 10 ends the battle as result 4 before any round.
		if (enemySide.averageSpeed + 10 < playerSide.averageSpeed && (flags & 0x4) == 0) {
			int flee = GameHelper.randomBelow(99);
			if (flee < playerSide.averageSpeed - enemySide.averageSpeed - 10) {
				result = 4;
				return;
			}
		}
		boolean roundLoop = true;
		boolean autoBattle = (flags & 0x2) != 0;
		while (roundLoop) {
			playerSide.tick(enemySide, autoBattle);
			// Once playerSide.turnCount reaches limit under flag 0x80, the battle counts as a win
			// and the enemy does not act. The enemy is also skipped if the player's tick already
			// set result.
			if ((flags & 0x80) != 0 && playerSide.turnCount >= limit) {
				result = 1;
			} else if (result == 0) {
				enemySide.tick(playerSide, true);
			}
			if (result != 0) {
				System.err.println(new StringBuffer().append("战斗完毕 ").append(result).toString());
				roundLoop = false;
				break;
			}
			// Redraws once per round, after both sides have acted.
			MenuScreen.drawBackground(graphics);
			MenuScreen.drawHeroCards(graphics);
			GameCanvas.instance.flush();
			GameMain.limitFrameRate();
		}
	}

	/**
	 * Order matters: if both sides are wiped out, the player check comes first and gives defeat
	 * (2). If no case matches, result is left unchanged.
	 */
	private void checkWinner() {
		if (playerSide.countAlive() == 0) {
			result = 2;
		} else if (enemySide.countAlive() == 0) {
			result = 1;
		} else if (playerSide.battleEnded) {
			result = 3;
		} else if (enemySide.battleEnded) {
			result = 4;
		}
	}

	/**
	 * Fills only the first entryCount members of each side. Allies lose guarded and get textTimer
	 * -1 so each battle starts fresh.
	 */
	private void buildUnitList() {
		units = new BattleUnit[playerSide.entryCount + enemySide.entryCount];
		int unitIdx = 0;
		for (int ally = 0; ally < playerSide.entryCount; ++ally) {
			playerSide.members[ally].guarded = false;
			units[unitIdx++] = playerSide.members[ally];
			playerSide.members[ally].textTimer = -1;
		}
		for (int foe = 0; foe < enemySide.entryCount; ++foe) {
			units[unitIdx++] = enemySide.members[foe];
		}
	}

	/**
	 * Blocks until the battle ends and returns result. The drawLoading calls step the loading bar
	 * from 20 to 100.
	 */
	public int startBattle(int teamId, int battleFlags, int turnLimit) {
		flags = battleFlags;
		limit = turnLimit;
		MenuScreen.initBattle();
		MenuScreen.drawLoading(20);
		EnemyTeam enemyTeam = new EnemyTeam(teamId);
		enemyTeam.loadTeam();
		MenuScreen.drawLoading(30);
		Enemy[] monsterDefs = GameMain.loadMonsters(GameHelper.sortedShorts(enemyTeam.entries, true));
		for (int i = 0; i < enemyTeam.entries.length; ++i) {
			// entries index straight into the table loadMonsters returns, so each id must be
			// below its length.
			enemyTeam.members[i] = new Enemy(monsterDefs[enemyTeam.entries[i]]);
		}
		for (int i = 0; i < enemyTeam.entries.length; ++i) {
			monsterDefs[i] = null;
		}
		MenuScreen.drawLoading(40);
		GameMain.ownTeam.refreshActiveMembers();
		MenuScreen.drawLoading(50);
		playerSide = GameMain.ownTeam;
		enemySide = enemyTeam;
		buildUnitList();
		MenuScreen.drawLoading(60);
		initUnits();
		MenuScreen.drawLoading(70);
		// Placement comes after initUnits because resetState follows unit setup.
		GameMain.ownTeam.resetState(startPoints);
		enemyTeam.resetState(spawnPoints);
		MenuScreen.drawLoading(80);
		for (int i = 0; i < units.length; ++i) {
			units[i].setAnimation(0);
			units[i].refresh();
		}
		MenuScreen.drawLoading(100);
		GameHelper.playMusic(2, true);
		// Must run before runRounds, since showMessage resets result to 0.
		showMessage();
		runRounds();
		finish(result);
		GameCanvas.resetKeys();
		return result;
	}

	/**
	 * Resets result and applies the tickTimer flags even when there is no message. A shown message
	 * is then set to null, so it appears once per setMessage.
	 */
	public void showMessage() {
		result = 0;
		// Flags 0x20 and 0x10 set tickTimer to limit for the player and enemy side.
		if ((flags & 0x20) != 0) {
			playerSide.tickTimer = limit;
		}
		if ((flags & 0x10) != 0) {
			enemySide.tickTimer = limit;
		}
		String msg = message; // copy instance field to local
		if (msg == null || msg.length() == 0) {
			return;
		}
		MenuScreen.setMessage(null);
		MenuScreen.drawBackground(GameMain.screenGraphics);
		MenuScreen.drawHeroCards(GameMain.screenGraphics);
		MenuScreen.drawSprite(GameMain.screenGraphics, panelX, panelY, 150, 267);
		GameMain.scene.showDialog(-1, -1, caption, msg);
		GameMain.idleHook(2);
		GameMain.screenGraphics.setColor(0);
		// Blanks the full 240x320 screen before the next frame.
		GameMain.screenGraphics.fillRect(0, 0, 240, 320);
		MenuScreen.advanceFrames(1);
		message = null;
	}

	/**
	 * text becomes the caption and body becomes the message, so the argument order differs from
	 * the field order.
	 */
	public void setMessage(String text, int panX, int panY, String body) {
		message = body;
		caption = text;
		panelX = panX;
		panelY = panY;
	}

	/**
	 * Exchange sort ascending by lastDamage.posY, so units lower on screen paint last and overlap
	 * those above. With posY 150 then 130 the pair swaps, and 130 paints first.
	 */
	public void sortAndPaint() {
		for (int i = 0; i < units.length - 1; ++i) {
			for (int j = i + 1; j < units.length; ++j) {
				if (units[i].lastDamage.posY > units[j].lastDamage.posY) {
					BattleUnit tmp = units[i];
					units[i] = units[j];
					units[j] = tmp;
				}
			}
		}
		for (int i = 0; i < units.length; ++i) {
			units[i].paint(graphics);
		}
	}

	public void syncPositions() {
		for (int i = 0; i < units.length; ++i) {
			// Only units with alive set are moved to their screen position and reset to animation
			// 0.
			if (units[i].alive) {
				units[i].lastDamage.dirty = true;
				units[i].setAnimation(0);
				units[i].lastDamage.posX = units[i].screenX;
				units[i].lastDamage.posY = units[i].screenY;
			}
		}
	}

	/**
	 * Shows status effects on living units, then checkWinner may set result, which ends the
	 * runRounds loop.
	 */
	public void finishTurn() {
		for (int i = 0; i < units.length; ++i) {
			if (units[i].alive) {
				units[i].showStatusEffect();
				units[i].setAnimation(0);
			}
		}
		checkWinner();
		MenuScreen.setMessage(null);
	}
}
