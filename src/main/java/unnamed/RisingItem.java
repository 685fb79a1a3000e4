/*
 * Actor that rises each update and, while inside the clip area and the map interior, periodically
 * launches effects at random points in its bounds, deactivating itself once it leaves.
 * arrangeEquipped clones the entities named in triggerEntity's stats slots 9 to 11 and spaces the
 * clones across the view below the camera; countEquipped counts how many of those slots are
 * filled. initState copies the tuning values from props into stats for move to read.
 */
package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

public final class RisingItem extends Actor
{
	private int spawnTimer;

	static
	{
		CalraRel.classLoaded("l");
	}
	
	public static final void arrangeEquipped()
	{
		if (GameCanvas.triggerEntity == null)
		{
			return;
		}
		Vector v;
		v = new Vector();
		// Loop index 0, 1, 2 selects stats slots 9, 10 and 11 in turn.
		for (int i = 0, equipSlot; i < 3; i++)
		{
			equipSlot = -1;
			switch (i)
			{
			case 0:
				equipSlot = 9;
				break;
			case 1:
				equipSlot = 10;
				break;
			case 2:
				equipSlot = 11;
				break;
			default:
			}
			short itemID = GameCanvas.triggerEntity.stats[equipSlot];
			if (itemID != -1)
			{
				Actor enabledActor;
				if ((enabledActor = GameCanvas.entities[itemID]) != null)
				{
					RisingItem item;
					// The cast needs each referenced entity's clone to be a RisingItem; flags 16
					// and 8 are set here and cleared again by move when the item leaves.
					if ((item = (RisingItem) GameCanvas.cloneActor(enabledActor)) != null)
					{
						item.setFlag(16);
						item.setFlag(8);
						v.addElement(item);
					}
				}
			}
		}
		// Only filled slots become clones, so the layout depends on how many clones were made, not
		// on which slots they came from.
		if (v.size() > 0)
		{
			switch (v.size())
			{
			// One item sits at +64, two at +42/+85, three at +21/+64/+106 from GameCanvas.cameraX.
			case 1:
				((RisingItem) v.elementAt(0)).setPosition((short) (GameCanvas.cameraX + 64), getMaxY());
				break;
			case 2:
				((RisingItem) v.elementAt(0)).setPosition((short) (GameCanvas.cameraX + 42), getMaxY());
				((RisingItem) v.elementAt(1)).setPosition((short) (GameCanvas.cameraX + 85), getMaxY());
				break;
			case 3:
				((RisingItem) v.elementAt(0)).setPosition((short) (GameCanvas.cameraX + 21), getMaxY());
				((RisingItem) v.elementAt(1)).setPosition((short) (GameCanvas.cameraX + 64), getMaxY());
				((RisingItem) v.elementAt(2)).setPosition((short) (GameCanvas.cameraX + 106), getMaxY());
				break;
			default:
			}
		}
	}

	public static final byte countEquipped()
	{
		// Counts entries of slots 9, 10 and 11 that are not -1, so the result is 0 to 3.
		byte equipped = 0;
		if (GameCanvas.triggerEntity == null)
		{
			return 0;
		}
		if (GameCanvas.triggerEntity.stats[9] != -1)
		{
			equipped = 1;
		}
		if (GameCanvas.triggerEntity.stats[10] != -1)
		{
			equipped++;
		}
		if (GameCanvas.triggerEntity.stats[11] != -1)
		{
			equipped++;
		}
		return equipped;
	}

	public final void initState()
	{
		// stats is filled from props: rise step in 2, effect count in 8, the three effect
		// arguments in 9, 10 and 12, and the spawn threshold in 11.
		stats = new short[13];
		stats[2] = props[16];
		stats[3] = -1;
		stats[4] = -1;
		stats[8] = props[19];
		stats[9] = props[20];
		stats[10] = props[21];
		stats[11] = props[18];
		stats[12] = props[17];
		clearFlag(16);
		clearFlag(8);
		props[4] = 100;
	}

	public final void chooseState()
	{
		setAnim((short) 0);
	}

	public final boolean update()
	{
		move();
		// Always true, even after move has deactivated the item.
		return true;
	}

	public final void move()
	{
		// The item rises by stats[2] each update.
		props[9] -= stats[2];
		int id;
		if (TrigUtil.isInRect(props[8], props[9], GameCanvas.clipRect[0], GameCanvas.clipRect[1], GameCanvas.clipRect[2], GameCanvas.clipRect[3]) && TrigUtil.isInRect(props[8], props[9], 1, 1, TileMap.mapWidth - 1, TileMap.mapHeight - 1))
		{
			// The timer counts distance risen: with a step of 2 and a threshold of 10, it reaches
			// 12 on the sixth update, spawns, and restarts at 0.
			spawnTimer += stats[2];
			// stats[9] of -1 turns spawning off while the item still rises.
			if (spawnTimer > stats[11] && stats[9] != -1)
			{
				spawnTimer = 0;
				short area[] = getBounds();
				// Spawns stats[8] effects at random points inside the area, each ending
				// stats[12] lower than it starts.
				for (int i = stats[8]; --i >= 0;)
				{
					// Random x within the bounds' horizontal span, paired with a random y within
					// its vertical span.
					id = area[0] + TrigUtil.randomInt(area[2] - area[0]);
					int trail = area[1] + TrigUtil.randomInt(area[3] - area[1]);
					Effects.launch(id, trail, stats[9], id, trail + stats[12], 25, stats[10]);
				}
			}
		}
		else
		{
			// Leaving either rectangle, as TrigUtil.isInRect judges it, stops the item and clears
			// the flags set by arrangeEquipped.
			deactivate();
			clearFlag(16);
			clearFlag(8);
		}
	}

	public final boolean isBlocked(int x, int y, int oldX, int oldY)
	{
		// Movement is never blocked, so the rise is not stopped by terrain.
		return false;
	}

	private static final short getMaxY()
	{
		int screenY;
		// Start point is 190 below GameCanvas.cameraY, clamped to the last map row.
		if ((screenY = GameCanvas.cameraY + 160 + 30) < TileMap.mapHeight - 1)
			return (short) screenY;
		else
			return (short) (TileMap.mapHeight - 1);
	}

	public static void staticSuperCleaningRoutine()
	{
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("l");
	}
}
