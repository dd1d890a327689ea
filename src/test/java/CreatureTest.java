/*
 * A tower fires, the projectile flies, hits, kills, plays its impact and is reused. The
 * loop is stopped, so each test moves the field itself.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * Tests share the one running screen's static field but move it only through their own update and
 * tick calls, so results do not hang on timing.
 */
public class CreatureTest {

    /**
     * With the loop stopped, clearing the pool and the towers keeps shots from create's towers or
     * from an earlier test out of each test's counts.
     */
    @Before
    public void quiet() throws Exception {
        Host.quiet();
        BattleField.creatures.removeAllElements();
        BattleField.levels = new Level[0];
    }

    private static Enemy[] field(Enemy... e) {
        return BattleField.enemies = e;
    }

    // Flies c to its target in ticks of 40 ms, near the loop's own; true while in flight.
    private static boolean fly(Creature c, boolean targetWalks) {
        if (targetWalks) c.target.update(40);
        c.update(40);
        // The box dwarfs every position used here, so the answer turns on state alone: it goes
        // false once the projectile has landed, though the projectile stays active for its impact.
        return c.intersects(-1000, -1000, 2000, 2000);
    }

    private static void land(Creature c) {
        while (fly(c, false)) { }
    }

    @Test
    public void aTowerAimsAndFiresFromItsSpawnOffsetAndThePoolReusesAFreeOne() throws Exception {
        Level l = new Level(0, 0, 100, 50);
        Enemy e = field(new Enemy(0, 100, 90))[0];
        BattleField.levels = new Level[] {l};
        // A tower fires only once its reload time reaches Level.reload, so 999 ms falls one short
        // and one more millisecond fires.
        l.update(Level.reload - 1);
        assertEquals("still reloading", 0, BattleField.creatures.size());
        l.update(1);
        // The enemy is 40 straight below, so |dy| is above twice |dx| and the tower faces +y (6);
        // the shot starts 8 below the tower.
        assertEquals(6, l.direction);
        Creature c = (Creature) BattleField.creatures.elementAt(0);
        assertSame(e, c.target);
        assertEquals(100, c.posX);
        assertEquals(58, c.posY);
        // The shot reset the reload to 0, so another 1000 ms fires again; the first projectile is
        // still active, so the pool grows to two.
        l.update(Level.reload);
        assertEquals("none free: a new one", 2, BattleField.creatures.size());
        BattleField.creatures.removeElementAt(1);
        // The loop resets the spent projectile, and the next shot takes it again.
        while (c.active) GameState.screen.tick(40);
        assertNull(c.level);
        l.update(Level.reload);
        assertEquals(1, BattleField.creatures.size());
        assertTrue(c.active);
        assertSame(l, c.level);
    }

    @Test
    public void theLoopSendsTheWaveAgainOnceItIsGone() {
        Enemy gone = field(new Enemy(0, 100, 50))[0];
        GameState.screen.tick(40);
        assertSame(gone, BattleField.enemies[0]);
        gone.active = false;
        // No enemy is active, so tick sends the wave after its updates; the new first enemy has
        // not moved and still stands at -2 * cellSize, that is -32.
        GameState.screen.tick(40);
        assertEquals(BattleField.wave.length, BattleField.enemies.length);
        assertTrue(BattleField.enemies[0].active && BattleField.enemies[0].posX < 0);
    }

    @Test
    public void theAimAndSpawnOffsetFollowTheDirection() throws Exception {
        // {enemy dx, dy, unitType, direction, spawn dx, dy}
        int[][] cases = {{60, 0, 0, 0, 8, 0}, {-30, -30, 3, 3, -10, -10}, {-30, 30, 6, 5, -10, 10},
                         {30, 30, 6, 7, 10, 10}, {0, -60, 1, 2, 0, 10}, {30, -10, 4, 0, 0, 0}};
        // Example: (-30,-30) has neither axis above twice the other and both are negative, so
        // direction 3; unitType 4 facing 0 spawns on the tower itself. Each enemy is within range:
        // 60 * 60 = 3600 is at most 64 * 64.
        for (int[] k : cases) {
            BattleField.creatures.removeAllElements();
            Level l = new Level(k[2], 0, 100, 100);
            field(new Enemy(0, 100 + k[0], 100 + k[1]));
            l.update(Level.reload);
            Creature c = (Creature) BattleField.creatures.elementAt(0);
            assertEquals(k[3], l.direction);
            assertEquals(100 + k[4], c.posX);
            assertEquals(100 + k[5], c.posY);
        }
    }

    @Test
    public void aProjectileLandsOnAMovingTargetAsItsLiftFalls() throws Exception {
        Level l = new Level(0, 0, 0, 0);
        Enemy e = field(new Enemy(0, 100, 20))[0];
        Creature c = new Creature(l, e);
        int lift = Host.field(c, "offsetY");
        assertEquals(28, lift);
        fly(c, true);
        int next = Host.field(c, "offsetY");
        assertTrue("kind 0 lift falls linearly: " + next, next > 20 && next < lift);
        // The landing point is where the walking enemy stands at that moment, which is past its
        // start at 100.
        while (fly(c, true)) { }
        assertEquals(e.posX, c.posX);
        assertEquals(e.posY, c.posY);
        assertTrue(e.posX > 100);
        assertEquals(0, Host.field(c, "offsetY"));
    }

    @Test
    public void kindsThreeAndFiveArcOnTheHeightCurve() throws Exception {
        for (int type : new int[] {3, 5}) {
            Level l = new Level(type, 0, 0, 0);
            // The target is 160 px off, well past range 64, which gives a long flight for the lift
            // to peak.
            Creature c = new Creature(l, field(new Enemy(0, 160, 0))[0]);
            int start = Host.field(c, "offsetY");
            int top = start;
            while (fly(c, false)) top = Math.max(top, Host.field(c, "offsetY"));
            assertTrue("the arc rises: " + start + ", " + top, top > start && top <= start * 3 / 2);
            assertEquals(0, Host.field(c, "offsetY"));
        }
    }

    @Test
    public void kindSevenPicksFrameZeroWhenMostlyAcross() throws Exception {
        // {dx, dy, frame}
        int[][] cases = {{30, 10, 0}, {10, 10, 1}, {-30, -10, 0}, {-10, -30, 1}, {-30, 10, 0}, {30, -10, 0}, {10, -10, 1}};
        for (int[] k : cases) {
            // Kind 7 has two images in frameImages: frame 0 in each case here where |dx| is above
            // twice |dy|, as with 30 > 20, and frame 1 in the rest.
            Creature c = new Creature(new Level(7, 0, 0, 0), field(new Enemy(0, k[0], k[1]))[0]);
            c.update(1);
            assertEquals(k[0] + "," + k[1], k[2], Host.field(c, "frame"));
        }
    }

    @Test
    public void aHitDamagesByTierSplashesToTheEdgeAndSlows() throws Exception {
        Enemy target = new Enemy(1, 50, 50);
        Enemy edge = new Enemy(1, 62, 66);
        Enemy beyond = new Enemy(1, 71, 50);
        Enemy dying = new Enemy(1, 50, 55);
        dying.alive = false;
        // edge is 12 across and 16 down from target, exactly 20 away, the tier 2 splash radius;
        // beyond is 21 away; dying is close but not alive.
        field(target, edge, beyond, dying);
        land(new Creature(new Level(4, 1, 45, 50), target));
        assertEquals("single target", 200 - 16, target.hp);
        assertEquals(200, edge.hp);
        land(new Creature(new Level(8, 2, 45, 50), target));
        assertEquals(200 - 16 - 8, target.hp);
        assertEquals("splash edge counts", 200 - 8, edge.hp);
        assertEquals(200, beyond.hp);
        assertEquals(200, dying.hp);

        Enemy slow = field(new Enemy(0, 0, 0))[0];
        // unitType 6 leaves fix(3) / 4, that is 192 of 256, and unitType 2 afterwards leaves 128.
        land(new Creature(new Level(6, 0, -5, 0), slow));
        assertEquals(GameState.fix(3) / 4, slow.slowFactor);
        slow.update(1500);
        land(new Creature(new Level(2, 0, slow.posX - 5, 0), slow));
        assertEquals(GameState.fix(1) / 2, slow.slowFactor);
        slow.update(1500);
        land(new Creature(new Level(6, 0, slow.posX - 5, 0), slow));
        assertEquals("smaller factor kept", GameState.fix(1) / 2, slow.slowFactor);
        // 1500 ms have passed since the second hit, so a slowTime under 1000 shows that the third
        // hit restarted it.
        assertTrue("timer restarted", slow.slowTime < Enemy.slowDuration - 1000);
        Enemy free = new Enemy(0, slow.posX, 0);
        int x = slow.posX;
        slow.update(1000);
        free.update(1000);
        // At 128 of 256, 1000 ms walks 30 * 1000 * 128 / 1000 = 3840 fixed, that is 15 px, half
        // the unslowed 30.
        assertEquals(Enemy.speed[0] / 2, slow.posX - x);
        assertEquals(Enemy.speed[0], free.posX - x);
        slow.update(Enemy.slowDuration);
        assertEquals("the slow wears off", GameState.fix(1), slow.slowFactor);
    }

    @Test
    public void aKillPaysGoldAndScoreThenTheEnemyDies() throws Exception {
        int gold = BattleField.gold;
        int score = BattleField.score;
        Enemy e = field(new Enemy(2, 50, 50))[0];
        e.hp = 5;
        land(new Creature(new Level(4, 0, 45, 50), e));
        assertEquals(gold + Enemy.reward[2], BattleField.gold);
        assertEquals(score + Enemy.reward[2] * BattleField.scoreTable[0], BattleField.score);
        assertFalse(e.alive);
        BattleField.bonusActive = true;
        try {
            e = field(new Enemy(2, 50, 50))[0];
            e.hp = 5;
            land(new Creature(new Level(4, 0, 45, 50), e));
        } finally {
            BattleField.bonusActive = false;
        }
        // The bonus multiplies kind 2's reward of 12 by fix(3), giving 36, so the two kills pay 12
        // + 36 = 48 in all.
        assertEquals("bonus triples kind 2", gold + Enemy.reward[2] * 4, BattleField.gold);
        // land never walks the target, so its death time starts at 0: 150 ms gives frame 1, and
        // 450 ms in all reaches frame 3, past the last death image.
        e.update(Enemy.deathStep);
        assertEquals(1, e.deathFrame);
        assertTrue(e.active);
        e.update(Enemy.deathStep * 2);
        assertFalse(e.active);
    }

    @Test
    public void theImpactStepsItsFramesThenEnds() throws Exception {
        Enemy e = field(new Enemy(0, 10, 0))[0];
        Creature c = new Creature(new Level(4, 0, 0, 0), e);
        land(c);
        assertTrue(c.active);
        // Kind 4's impact steps every 166 ms: frame 0 through 165, frame 1 at 166, frame 2 at 332,
        // and it ends at 498.
        c.update(165);
        assertEquals(0, Host.field(c, "frame"));
        c.update(1);
        assertEquals(1, Host.field(c, "frame"));
        c.update(166);
        assertEquals(2, Host.field(c, "frame"));
        assertTrue(c.active);
        c.update(166);
        assertFalse(c.active);

        c = new Creature(new Level(8, 0, 0, 0), e);
        land(c);
        c.update(499);
        assertTrue("kind 8 waits 500 ms", c.active);
        c.update(1);
        assertFalse(c.active);
    }
}
