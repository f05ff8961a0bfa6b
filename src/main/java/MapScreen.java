/*
 * Runs the side-scrolling map scene. onAction(byte) loads a map file into GameData, and
 * renderState then drives one frame at a time: it reads keys through handleInput and updates the
 * player, map entities, enemies, effects and floating texts, but only while no dialog or character
 * menu is open. It then paints them in that order under the HUD. All world state lives in static
 * GameData and GameData2 fields that EnemyBehavior and the menus share. A changed
 * GameData.nextMapId or a set reloadMap makes renderState call game.setScreen before anything is
 * painted, and state 7 is a pause screen.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class MapScreen extends Scene {

	/**
	 * True while the character menu owns input; its images are loaded in openMenu and must be
	 * released when it finishes or the scene exits.
	 */
	private boolean menuOpen = false;

	private static final int[] TILE_COLORS = { 0x8b5a2b, 0x6b8e23, 0x556b2f, 0x808080 };

	public MapScreen(GameCanvas game) {
		super(game);
	}

	/** Fresh press of one of the keys: the character menu reads its keys with this. */
	public final boolean onAction(byte[] keys) {
		return consumeAny(keys);
	}

	/** Turns the player around (frames 6 and 12 of the dash). */
	public static void onDirectionInput(byte d) {
		GameData.player2.direction = d;
		GameData.player2.setTransform(d);
	}

	// loads the map that GameData.nextMapId names, /res/map<id>: short cols, rows; byte tiles[rows][cols];
	// short playerX, playerY; short n, n x {short kind, x, y} enemies; short m, m x {short kind, x, y; byte k, k x int
	// params} map entities (PromptBox), all in pixels
	public final void onAction(byte b) {
		// Every pool is emptied and its search slot and counters reset before reading, so nothing
		// from the previous map survives, even if the file then fails to load.
		GameData.mapId = GameData.nextMapId;
		for (int i = 0; i < GameData.actors.length; i++)
			GameData.actors[i] = null;
		for (int i = 0; i < GameData.effectList.length; i++)
			GameData.effectList[i] = null;
		for (int i = 0; i < GameData.projectiles.length; i++)
			GameData.projectiles[i] = null;
		for (int i = 0; i < GameData.popups.length; i++)
			GameData.popups[i] = null;
		GameData.actorSlot = GameData.effectSlot = GameData.projectileSlot = GameData.popupSlot = 0;
		GameData.actorCount = GameData.effectCount = GameData.projectileCount = GameData.popupCount = 0;
		GameData.aliveActorCount = GameData.aliveEffectCount = 0;
		GameData.clearSlots();
		// Clears the flag that handleInput tests for a pending door confirmation.
		GameData.saveData[0] = 0;
		try {
			DataInputStream dis = new DataInputStream(
					new Object().getClass().getResourceAsStream("/res/map" + GameData.mapId));
			// Width is read before height, so rows are allocated as [rows][cols] and each row is
			// filled whole by readFully.
			int cols = dis.readShort();
			GameData.spriteData = new byte[dis.readShort()][cols];
			for (int r = 0; r < GameData.spriteData.length; r++)
				dis.readFully(GameData.spriteData[r]);
			// These are the left edge of the last column and the top of the last row in pixels: 20
			// columns give 456, and moveCamera adds 24 back for the full 480-pixel width.
			GameData.mapMaxX = cols * 24 - 24;
			GameData.mapMaxY = GameData.spriteData.length * 24 - 24;
			int x = dis.readShort();
			int y = dis.readShort();
			for (int n = dis.readShort(), i = 0; i < n; i++) {
				short kind = dis.readShort();
				GameData.addActor(dis.readShort(), dis.readShort(), kind, (byte) 2, false, false, i);
			}
			for (int n = dis.readShort(), i = 0; i < n; i++) {
				short kind = dis.readShort();
				int px = dis.readShort();
				int py = dis.readShort();
				// Each entity carries its own count of int parameters; for kind 19, handleInput
				// reads params[0] as the key matched against saveData[1], params[1] as the target
				// map and params[2], params[3] as the target position in pixels.
				int[] params = new int[dis.readByte()];
				for (int k = 0; k < params.length; k++)
					params[k] = dis.readInt();
				GameData.addProjectile(px, py, kind, params);
			}
			dis.close();
			// a door's arrival point, in tiles
			if (GameData.lootX != -1) {
				x = GameData.lootX * 24 + 12;
				y = GameData.lootY * 24 + 12;
			} else if (GameData.spawnX != -1) {
				x = GameData.spawnX * 24 + 12;
				y = GameData.spawnY * 24 + 12;
			}
			// Cleared so that a later load with no new arrival point falls back to the file's own
			// start point.
			GameData.lootX = GameData.spawnX = -1;
			Enemy p = GameData.player2;
			// Positions are kept scaled by 128, as the >> 7 reads elsewhere in this class show.
			p.posX = GameData.shiftLeft7(x);
			p.posY = GameData.shiftLeft7(y);
			p.setState((byte) 1);
			GameData.menuBattle.posX = p.posX;
			GameData.menuBattle.posY = p.posY;
		} catch (Exception e) {
			GameData.log("map " + GameData.mapId + " load fail.");
		}
		GameData.player.questLog.updatePriorities();
		if (GameData.mapId == 53)
			GameData.initMenus();
		// onExit sets music to null, so each load after an exit builds a fresh player.
		if (GameData.soundEnabled && GameData.music == null)
			GameData.music = new SoundPlayer("/res/music.mid");
	}

	public final void onEnter(byte s) {
		state = s;
		clearInput();
		if (GameData.music != null)
			GameData.music.play(true);
	}

	public final void onExit(byte b) {
		if (menuOpen)
			GameData.player.releaseImages();
		menuOpen = false;
		game.dialog = null;
		if (GameData.music != null)
			GameData.music.stop();
		GameData.music = null;
	}

	public final void onTick() {
		// Only a running map moves to the pause state; the music stops here, and onEnter restarts
		// it when fire leaves the pause screen.
		if (state == 1)
			state = 7;
		if (GameData.music != null)
			GameData.music.stop();
	}

	// back from the SMS purchase flow: what was bought, then the state it left
	public void onTransition(byte b0, byte slot, boolean paid) {
		// Only a paid purchase grants anything: slot 8 adds 5000 gold, 9 adds 13000 and 10 refills
		// the player's hp. Either way, the scene is re-entered in state b0.
		if (paid) {
			switch (slot) {
			case 8:
				GameData2.gold += 5000;
				break;
			case 9:
				GameData2.gold += 13000;
				break;
			case 10:
				GameData.player2.hp = GameData.player2.maxHp;
				break;
			}
		}
		onEnter(b0);
	}

	public final void renderState(Graphics g) {
		// On the pause screen nothing updates; fire returns to state 1 through onEnter, which
		// clears input and resumes the music.
		if (state == 7) {
			g.setClip(0, 0, 240, 320);
			GameCanvas.fillScreen(g, 0, null);
			GameData.drawOutlinedText(g, "B\u1ea5m OK \u0111\u1ec3 ti\u1ebfp t\u1ee5c", 120, 160, 17, 16777215, 144872);
			if (consumeAny(GameCanvas.keyFire))
				onEnter((byte) 1);
			return;
		}
		// With a dialog or menu open, the world is still painted but gets no input, movement, AI
		// or timers; entities already marked for removal are still cleared.
		boolean run = game.dialog == null && !menuOpen;
		Enemy p = GameData.player2;
		if (run)
			handleInput(p);
		// This check runs after input, so a door confirmed this frame switches maps at once, and
		// nothing more of the old map runs or is painted.
		if (GameData.reloadMap || GameData.nextMapId != GameData.mapId) {
			GameData.reloadMap = false;
			game.setScreen(this, (byte) 1, (byte) -2);
			return;
		}
		if (run) {
			EnemyBehavior.updateAnimState(p);
			p.update();
			if (p.lockTimer > 0)
				p.lockTimer--;
			EnemyBehavior.chaseTarget(p);
			if (GameData.canUseItem)
				EnemyBehavior.recordReplay(p);
			if (GameData.canMove)
				EnemyBehavior.recordHistory(GameData.colorTable, GameData.playerMenus, p);
			moveCamera(p);
		}
		paintTiles(g);
		// canTalk is cleared each running frame before the entity pass and is read by handleInput
		// at the start of the next frame.
		if (run)
			GameData.canTalk = false;
		for (int i = 0; i < GameData.projectiles.length; i++) {
			PromptBox box = GameData.projectiles[i];
			if (box == null)
				continue;
			if (run) {
				switch (box.kind) {
				case 50:
					EnemyBehavior.updateItem(box);
					break;
				case 11:
				case 13:
					EnemyBehavior.faceTarget(box);
					break;
				case 19:
					EnemyBehavior.checkTrigger(box);
					break;
				}
			}
			// Lowering projectileSlot on removal keeps it at or below the lowest freed index.
			if (box.state == -2) {
				GameData.projectiles[i] = null;
				GameData.projectileCount--;
				if (i < GameData.projectileSlot)
					GameData.projectileSlot = i;
			} else
				box.paint(g);
		}
		if (run)
			GameData.refreshVisible();
		for (int v = 0; v < GameData.visibleCount; v++) {
			int i = GameData.visibleIndex[v];
			Enemy e = GameData.actors[i];
			if (e == null)
				continue;
			// An enemy in state -1 plays its death animation. When stepAnimation reports the end,
			// the enemy hands out drops, a death effect, quest progress and exp once, and its slot
			// is freed.
			if (run && e.state2 == -1) {
				if (e.stepAnimation()) {
					GameData.spawnDropsAround(GameData.levelFromId(GameData.mapId), e.posX, e.posY);
					EnemyBehavior.spawnEffect((byte) 37, e);
					GameData.player.questLog.advance(e.kind);
					// Exp is maxHp / 40 in integer division times the multiplier: maxHp 400 with
					// multiplier 2 gives 20, while maxHp 39 gives 0.
					gainExp(e.maxHp / 40 * GameData.expMultiplier);
					GameData.actors[i] = null;
					GameData.actorCount--;
					if (i < GameData.actorSlot)
						GameData.actorSlot = i;
					continue;
				}
			} else if (run) {
				// An enemy picks a new action only when lockTimer is 0: phase 0 tries to start,
				// phase 1 handles idle and any other phase runs the cooldown.
				if (e.lockTimer == 0) {
					switch (e.phase) {
					case 0:
						EnemyBehavior.tryStart(e);
						break;
					case 1:
						EnemyBehavior.handleIdle(e);
						break;
					default:
						EnemyBehavior.updateCooldown(e);
						break;
					}
				}
				e.update();
				if (e.lockTimer > 0)
					e.lockTimer--;
				if (e.stunFrames > 0)
					e.stunFrames--;
				e.triggerCount++;
			}
			e.paint(g);
			if (e.blinking)
				e.paintHealthBar(g);
		}
		if (GameData.showInventory)
			GameData.menuOptions.paintAll(g, GameData.menuOptions.getScreenX(), GameData.menuOptions.getScreenY());
		if (GameData.canMove)
			for (int i = 0; i < GameData.playerMenus.length; i++)
				GameData.playerMenus[i].paintAll(g, GameData.playerMenus[i].getScreenX(), GameData.playerMenus[i].getScreenY());
		p.paint(g);
		GameData.menuBattle.paintAll(g, GameData.menuBattle.getScreenX(), GameData.menuBattle.getScreenY());
		for (int i = 0; i < GameData.effectList.length; i++) {
			Missile m = GameData.effectList[i];
			if (m == null)
				continue;
			if (run)
				m.update();
			if (m.level == -2) {
				GameData.releaseSlot(i);
				GameData.effectList[i] = null;
				GameData.effectCount--;
				if (i < GameData.effectSlot)
					GameData.effectSlot = i;
			} else if (m.special || m.level == -1)
				m.draw(g);
		}
		g.setClip(0, 0, 240, 320);
		for (int i = 0; i < GameData.popups.length; i++) {
			FloatText f = GameData.popups[i];
			if (f == null)
				continue;
			// Kinds 4, 5, 6 and 11 sit at screen coordinates and move only by ey. The others also
			// rise one pixel per frame in scaled units and are drawn relative to the camera.
			boolean onScreen = f.kind == 4 || f.kind == 5 || f.kind == 6 || f.kind == 11;
			if (run) {
				f.x += f.ex;
				f.y += f.ey - (onScreen ? 0 : GameData.shiftLeft7(1));
				if (f.effect != null)
					f.effect.advanceFrame();
				if (--f.lifetime <= 0) {
					GameData.popups[i] = null;
					GameData.popupCount--;
					if (i < GameData.popupSlot)
						GameData.popupSlot = i;
					continue;
				}
			}
			// In Graphics, anchor 20 is TOP|LEFT and 17 is TOP|HCENTER; a popup without text draws
			// its number with the number sprites.
			if (f.text == null)
				f.paint(g, game.numberSprites);
			else if (onScreen)
				GameData.drawOutlinedText(g, f.text, f.x >> 7, f.y >> 7, f.kind == 4 || f.kind == 6 ? 20 : 17, 0xffffff, 0x235e8);
			else
				GameData.drawOutlinedText(g, f.text, f.getScreenX(), f.getScreenY(), 17, 0xffff00, 0xff0000);
		}
		if (run) {
			for (int k = 0; k < GameData.skillSlots.length; k++) {
				// Each active skill slot counts down once per running frame. At zero the slot is
				// freed, slot 4 also turns canMove off, and the unit totals are recomputed.
				if (GameData.skillSlots[k] != null && --GameData.skillSlots[k].ticksLeft <= 0) {
					GameData.skillSlots[k] = null;
					if (k == 4)
						GameData.canMove = false;
					GameData2.recalcUnitTotals(p);
				}
			}
			QuestManager.tickCooldowns();
		}
		if (GameData.whiteFlash) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, 240, 320);
		}
		paintHud(g, p);
		if (menuOpen) {
			GameData.player.paint(g);
			// Input is cleared when the menu finishes, so the key that closed it does not act in
			// the world on the next frame.
			if (GameData.player.isFinished()) {
				GameData.player.releaseImages();
				menuOpen = false;
				clearInput();
			}
		} else if (game.dialog != null) {
			game.dialog.paint(g);
			if (consumeAny(GameCanvas.keyFire) && game.dialog.nextPage())
				game.dialog = null;
		} else if (GameData.dialogPending || GameData.tutorialOn) {
			game.dialog = new DialogBox(GameData.dialogPending ? GameData.dialogName : GameData.currentText, 0, false, null,
					false, false);
			GameData.dialogPending = GameData.tutorialOn = false;
		}
		// hp is clamped to 0 for the HUD, and the splash screen is entered in state 4, which the
		// game-over test waits for.
		if (p.hp <= 0) {
			p.hp = 0;
			game.setScreen(game.splashScreen, (byte) 4, (byte) -1);
		}
	}

	private void handleInput(Enemy p) {
		// These checks run in a fixed order and each returns after acting, so a frame performs at
		// most one of pause, menu, talk, door or hotkey. Walking does not return, so a skill, jump
		// or attack can follow it in the same frame.
		if (consume((byte) 18)) {
			onTick();
			return;
		}
		if (consume((byte) 17)) {
			openMenu(0);
			return;
		}
		if (GameData.canTalk && consumeAny(GameCanvas.keyFire)) {
			QuestManager.refreshGroup(GameData.currentNpc.kind);
			openMenu(5);
			return;
		}
		// With a door prompt pending, fire finds the kind-19 entity whose params[0] matches
		// saveData[1] and sets the arrival tile and nextMapId; a params[2] of 372 gives column 15.
		// renderState then sees the new id and reloads.
		if (GameData.saveData[0] == 1 && consumeAny(GameCanvas.keyFire)) {
			for (int i = 0; i < GameData.projectiles.length; i++) {
				PromptBox box = GameData.projectiles[i];
				if (box != null && box.kind == 19 && box.showConfirm && box.params[0] == GameData.saveData[1]) {
					GameData.setTarget((short) (box.params[2] / 24), (byte) (box.params[3] / 24), (short) box.params[0]);
					GameData.nextMapId = box.params[1];
				}
			}
			return;
		}
		for (int k = 0; k < 2; k++) {
			if (consume((byte) (15 + k))) {
				GameData.useHotkey(k);
				return;
			}
		}
		byte s = p.state2;
		// States 0, 1, 18 and 19 count as ground and 2, 3 as air; in any other state left and
		// right do nothing.
		boolean ground = s == 0 || s == 1 || s == 18 || s == 19;
		boolean air = s == 2 || s == 3;
		if (ground || air) {
			// Left and right use pressedAny, so holding them walks every frame, while the other
			// keys are consumed and act once per press.
			if (pressedAny(GameCanvas.keyLeft))
				walk(p, (byte) 2);
			else if (pressedAny(GameCanvas.keyRight))
				walk(p, (byte) 0);
		}
		// key, skill on the ground, skill in the air (0: none): each where Enemy.update lets it run to its end
		byte[][] skillKeys = { { 1, 36, 10 }, { 3, 26, 35 }, { 7, 37, 33 }, { 9, 34, 0 }, { 0, 29, 0 } };
		for (int i = 0; i < skillKeys.length; i++) {
			byte skill = skillKeys[i][ground ? 1 : 2];
			// The stance test comes before consume, so outside ground and air a skill key is not
			// consumed; a 0 entry means no skill in that stance.
			if ((ground || air) && skill != 0 && consume(skillKeys[i][0])) {
				p.setState(skill);
				return;
			}
		}
		if (ground && consumeAny(GameCanvas.keyUp)) {
			p.launch();
		} else if (ground && consumeAny(GameCanvas.keyDown)) {
			p.fall();
		} else if (consumeAny(GameCanvas.keyFire)) {
			if (ground)
				p.setState((byte) 9);
			else if (air)
				p.setState((byte) 31);
			else if (s == 9 && p.frameIndex >= 3)
				p.setState((byte) 11);
			else if (s == 11 && p.frameIndex >= 3)
				p.setState((byte) 12);
			else if (s == 12 && p.frameIndex >= 4)
				p.setState((byte) 13);
		}
	}

	private void walk(Enemy p, byte d) {
		// The transform changes only when facing changes, and the step is taken only when tryMove
		// allows it.
		if (p.direction != d) {
			p.direction = d;
			p.setTransform(d);
		}
		if (p.state2 == 0)
			p.setState((byte) 1);
		int step = d == 2 ? -p.moveSpeed : p.moveSpeed;
		if (p.tryMove(step))
			p.posX += step;
	}

	private void openMenu(int mode) {
		GameData.player.loadImages();
		GameData.player.changeMode(mode);
		menuOpen = true;
	}

	private static void gainExp(int exp) {
		GameData2.exp += exp;
		// A call raises at most one level and keeps the surplus: at level 1, exp 90 of 100 plus 30
		// gives level 2 with 20 exp and expToLevel 200.
		if (GameData2.exp >= GameData2.expToLevel) {
			GameData2.exp -= GameData2.expToLevel;
			GameData2.level++;
			GameData2.expToLevel = GameData2.level * 100;
			GameData2.recalcUnitTotals(GameData.player2);
			GameData.player2.hp = GameData.player2.maxHp;
			GameData.addPopup((byte) 7, 0, 0, 0, null);
		}
	}

	private static void moveCamera(Enemy p) {
		// The player is held 120 px from the left and 180 px from the top, clamped to the map. The
		// view height is 284 because the HUD covers y 284 to 320, and a 480-pixel map stops the
		// camera at 240.
		int w = GameData.mapMaxX + 24;
		int h = GameData.mapMaxY + 24;
		GameData.cameraX = Math.max(0, Math.min((p.posX >> 7) - 120, w - 240));
		GameData.cameraY = Math.max(0, Math.min((p.posY >> 7) - 180, h - 284));
		if (GameData.shaking) {
			GameData.shakeY = (GameData.shakeTimer & 1) == 0 ? 3 : -3;
			if (--GameData.shakeTimer <= 0) {
				GameData.shaking = false;
				GameData.shakeY = 0;
			}
		}
	}

	private static void paintTiles(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0x87ceeb);
		g.fillRect(0, 0, 240, 320);
		byte[][] map = GameData.spriteData;
		for (int r = GameData.cameraY / 24; r < map.length && r * 24 - GameData.cameraY < 320; r++) {
			for (int c = GameData.cameraX / 24; c < map[r].length && c * 24 - GameData.cameraX < 240; c++) {
				int t = map[r][c];
				// Tiles below 31 are not drawn. Tile 31 is a 6-pixel slab at the top of its cell,
				// and 32 to 36, 37 to 38 and 39 up take the other three colours.
				if (t < 31)
					continue;
				g.setColor(TILE_COLORS[t == 31 ? 0 : t < 37 ? 1 : t < 39 ? 2 : 3]);
				g.fillRect(c * 24 - GameData.cameraX, r * 24 - GameData.cameraY + GameData.shakeY, 24, t == 31 ? 6 : 24);
			}
		}
	}

	private void paintHud(Graphics g, Enemy p) {
		g.setClip(0, 0, 240, 320);
		game.uiSprite1.drawAt(g, 0, 284, 20);
		// The bar is 100 px at full hp, so 30 of 120 hp gives 25; a maxHp of 0 draws no bar.
		int hpWidth = p.maxHp > 0 ? 100 * p.hp / p.maxHp : 0;
		game.uiSprite2.drawClipped(g, 40, 290, 0, 0, hpWidth, 8, 0);
		game.uiSprite3.drawClipped(g, 40, 304, 0, 0, 100 * GameData2.exp / GameData2.expToLevel, 8, 0);
		g.setClip(0, 0, 240, 320);
		GameData.drawNumber(g, game.numberSprites, GameData2.level, 20, 292, true);
		GameData.drawNumber(g, game.numberSprites, p.hp, 170, 290, true);
		for (int i = 0; i < 3; i++) {
			game.weaponSprites[i].drawAt(g, 160 + i * 26, 4, 20);
			GameData.drawItemSlot(g, 172 + i * 26, 16, GameData.player.getEquipped(i), 1, game.numberSprites);
		}
		for (int i = 0; i < 2; i++) {
			game.uiSprite4.drawAt(g, 4 + i * 26, 4, 20);
			if (GameData.hotkeys[i][0] != 0) {
				GameData.menuItems.setAction(GameData.hotkeys[i][1]);
				GameData.menuItems.paintAll(g, 17 + i * 26, 25);
			}
		}
	}
}
