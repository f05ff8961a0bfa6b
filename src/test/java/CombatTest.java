/*
 * JUnit tests that each hand the name of one static scenario method of this class to Emulator.run.
 * Each scenario drives the game through Frames from map 54, pressing keys by code and stepping
 * frames, then asserts on the player, the first enemy and GameData. As the scenarios rely on, key
 * -5 is fire, -4 walks right, -1 jumps and -2 drops through a platform.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CombatTest {

	@Test
	public void mapLoadsAndPlayerWalksOnTheFloor() throws Throwable {
		Emulator.run(getClass(), "walk");
	}

	@Test
	public void attackChainHurtsAndKillsAnEnemy() throws Throwable {
		Emulator.run(getClass(), "attack");
	}

	@Test
	public void blowStaggersAndPushesTheEnemyBack() throws Throwable {
		Emulator.run(getClass(), "knockback");
	}

	@Test
	public void okInTheAirIsTheAirAttackAndHits() throws Throwable {
		Emulator.run(getClass(), "airAttack");
	}

	@Test
	public void jumpReachesAPlatformAndDownDropsThrough() throws Throwable {
		Emulator.run(getClass(), "platform");
	}

	@Test
	public void eachSkillKeyRunsItsSkillToTheEndAndGivesTheKeysBack() throws Throwable {
		Emulator.run(getClass(), "skills");
	}

	@Test
	public void playerAtZeroHpReachesGameOver() throws Throwable {
		Emulator.run(getClass(), "gameOver");
	}

	@Test
	public void unpaidPurchaseReturnsAndGrantsNothing() throws Throwable {
		Emulator.run(getClass(), "purchase");
	}

	private static Enemy start() throws Exception {
		Enemy p = Frames.play(54);
		Frames.frames(3);
		// Start-up dialogs are dismissed with fire, then frames run until the player is in state
		// 1, where every scenario begins; the loop bounds stop a stuck game from hanging the test.
		for (int i = 0; i < 100 && Frames.canvas().dialog != null; i++)
			Frames.key(-5);
		for (int i = 0; i < 100 && p.state2 != 1; i++)
			Frames.frame();
		assertEquals(1, p.state2);
		return p;
	}

	public static void walk() throws Exception {
		Enemy p = start();
		assertEquals(54, GameData.mapId);
		// This is the tile row one pixel below the player's feet, which must be solid: above 30,
		// as paintTiles draws tiles from 31 up.
		int feet = ((p.posY >> 7) + p.halfHeight + 1) / 24;
		assertTrue(GameData.spriteData[feet][(p.posX >> 7) / 24] > 30);
		int x = p.posX;
		GameCanvas c = Frames.canvas();
		c.keyPressed(-4);
		Frames.frames(5);
		c.keyReleased(-4);
		assertTrue(p.posX > x);
		assertEquals(0, p.direction);
	}

	public static void attack() throws Exception {
		Enemy p = start();
		Enemy e = GameData.actors[0];
		p.posX = e.posX - GameData.shiftLeft7(40);
		int[] chain = { 9, 11, 12, 13 };
		for (int i = 0; i < chain.length; i++) {
			// Each fire press advances the chain 9, 11, 12, 13, and the three frames between
			// presses let the frame index reach the threshold for the next step.
			Frames.key(-5);
			assertEquals(chain[i], p.state2);
			Frames.frames(3);
		}
		int count = GameData.actorCount;
		// With 1 hp any landing blow kills. The enemy then enters state -1, and its slot is freed
		// once the death animation ends, lowering actorCount by one.
		e.hp = 1;
		for (int i = 0; i < 50 && e.state2 != -1; i++) { // until a blow hits: a blow can miss
			Frames.key(-5);
			Frames.frames(3);
		}
		assertEquals(-1, e.state2);
		for (int i = 0; i < 50 && GameData.actors[0] != null; i++)
			Frames.frame();
		assertNull(GameData.actors[0]);
		assertEquals(count - 1, GameData.actorCount);
	}

	public static void knockback() throws Exception {
		Enemy p = start();
		Enemy e = GameData.actors[0];
		Frames.key(-4); // faces the monster
		p.posX = e.posX - GameData.shiftLeft7(40);
		int hp = e.hp;
		for (int i = 0; i < 100 && e.hp == hp; i++) // a blow can miss
			if (p.state2 == 1)
				Frames.key(-5);
			else
				Frames.frame();
		assertTrue(e.hp < hp);
		assertTrue("state " + e.state2, e.state2 == 4 || e.state2 == 5 || e.state2 == 6 || e.state2 == 8);
		int x = e.posX;
		Frames.frames(2);
		// The player stands on the left, so the hit pushes the enemy to a higher x.
		assertTrue(e.posX > x);
	}

	public static void airAttack() throws Exception {
		Enemy p = start();
		Enemy e = GameData.actors[0];
		p.posX = e.posX - GameData.shiftLeft7(40);
		int hp = e.hp;
		boolean air = false;
		for (int i = 0; i < 100 && e.hp == hp; i++) // a blow can miss, the monster's blow can stop a jump
			if (p.state2 == 1) {
				Frames.key(-1);
				Frames.key(-5);
				// Records whether fire in the air ever produced the air attack, state 31.
				air |= p.state2 == 31;
			} else
				Frames.frame();
		assertTrue(air);
		assertTrue(e.hp < hp);
		for (int i = 0; i < 50 && p.state2 != 1; i++)
			Frames.frame();
		assertEquals(1, p.state2);
	}

	public static void platform() throws Exception {
		Enemy p = start();
		GameData.actors[0] = null; // the monster under the platform
		// Column 15's centre is 15 * 24 + 12 = 372 px. Landing puts the feet at 239, the last
		// pixel above row 10, and dropping through puts them at 287, above row 12.
		p.posX = GameData.shiftLeft7(15 * 24 + 12); // under the platform of row 10
		Frames.key(-1);
		for (int i = 0; i < 50 && p.state2 != 1; i++)
			Frames.frame();
		assertEquals(10 * 24 - 1, (p.posY >> 7) + p.halfHeight);
		Frames.key(-2);
		for (int i = 0; i < 50 && p.state2 != 1; i++)
			Frames.frame();
		assertEquals(12 * 24 - 1, (p.posY >> 7) + p.halfHeight);
	}

	public static void skills() throws Exception {
		Enemy p = start();
		int[] keys = { 49, 51, 55, 57, 48 };
		for (int air = 0; air < 2; air++)
			for (int k = 0; k < keys.length; k++) {
				// In MapScreen's skill table, keys 9 and 0 have no air skill, so the air pass
				// covers only the first three keys.
				if (air == 1 && k > 2)
					break; // 9 and 0 have no air skill
				for (int i = 0; i < 200 && p.state2 != 1; i++)
					Frames.frame();
				p.hp = p.maxHp;
				if (air == 1)
					Frames.key(-1);
				Frames.key(keys[k]);
				// frames is the action's frame count, and the skill must reach its last frame,
				// frames - 1, before the state changes.
				int skill = p.state2, frames = p.sprite.actions[p.actionIndex][0], last = 0;
				assertTrue("key " + keys[k], skill >= 10 && skill != 31);
				for (int i = 0; i < 200 && p.state2 == skill; i++) {
					last = p.frameIndex;
					Frames.frame();
				}
				assertEquals("skill " + skill, frames - 1, last);
				for (int i = 0; i < 200 && p.state2 != 1; i++)
					Frames.frame();
				assertEquals(1, p.state2);
			}
	}

	public static void gameOver() throws Exception {
		Enemy p = start();
		// Zero hp sends the game to the splash screen in state 4; fire there leads to the hud
		// screen in state 1.
		p.hp = 0;
		Frames.frame();
		GameCanvas c = Frames.canvas();
		Frames.until(c.splashScreen, 4);
		Frames.frames(5);
		Frames.key(-5);
		Frames.until(c.hud, 1);
	}

	public static void purchase() throws Exception {
		start();
		GameCanvas c = Frames.canvas();
		int gold = GameData2.gold;
		// Slot 8 is the one MapScreen.onTransition pays with 5000 gold. Without payment the flow
		// settles in state 1 of the input screen and the gold is unchanged.
		assertTrue(c.input.startLoad((byte) 8));
		Frames.until(c.input, 1);
		assertSame(c.input, Frames.active());
		assertEquals(gold, GameData2.gold);
	}
}
