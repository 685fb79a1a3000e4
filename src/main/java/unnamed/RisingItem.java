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
	
	/**
	 * Gathers the actors held in equipment slots 9 to 11, marks them active with flags 16 and 8,
	 * and spreads them evenly along the bottom.
	 */
	public static final void arrangeEquipped()
	{
		if (GameCanvas.equipment == null)
		{
			return;
		}
		Vector v;
		v = new Vector();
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
			// -1 marks an empty slot.
			short itemID = GameCanvas.equipment.variables[equipSlot];
			if (itemID != -1)
			{
				Actor enabledActor;
				if ((enabledActor = GameCanvas.actors[itemID]) != null)
				{
					RisingItem item;
					// Slot actors are assumed to be RisingItem; any other type throws
					// ClassCastException.
					if ((item = (RisingItem) GameCanvas.resolveActor(enabledActor)) != null)
					{
						item.setFlag(16);
						item.setFlag(8);
						v.addElement(item);
					}
				}
			}
		}
		if (v.size() > 0)
		{
			switch (v.size())
			{
			// One item sits at +64, two at +42/+85, three at +21/+64/+106 from baseX.
			case 1:
				((RisingItem) v.elementAt(0)).setPosition((short) (GameCanvas.baseX + 64), getMaxY());
				break;
			case 2:
				((RisingItem) v.elementAt(0)).setPosition((short) (GameCanvas.baseX + 42), getMaxY());
				((RisingItem) v.elementAt(1)).setPosition((short) (GameCanvas.baseX + 85), getMaxY());
				break;
			case 3:
				((RisingItem) v.elementAt(0)).setPosition((short) (GameCanvas.baseX + 21), getMaxY());
				((RisingItem) v.elementAt(1)).setPosition((short) (GameCanvas.baseX + 64), getMaxY());
				((RisingItem) v.elementAt(2)).setPosition((short) (GameCanvas.baseX + 106), getMaxY());
				break;
			default:
			}
		}
	}

	public static final byte countEquipped()
	{
		byte equipped = 0;
		if (GameCanvas.equipment == null)
		{
			return 0;
		}
		if (GameCanvas.equipment.variables[9] != -1)
		{
			equipped = 1;
		}
		if (GameCanvas.equipment.variables[10] != -1)
		{
			equipped++;
		}
		if (GameCanvas.equipment.variables[11] != -1)
		{
			equipped++;
		}
		return equipped;
	}

	public final void init()
	{
		variables = new short[13];
		variables[2] = properties[16];
		variables[3] = -1;
		variables[4] = -1;
		variables[8] = properties[19];
		variables[9] = properties[20];
		variables[10] = properties[21];
		variables[11] = properties[18];
		variables[12] = properties[17];
		clearFlag(16);
		clearFlag(8);
		properties[4] = 100;
	}

	public final void reset()
	{
		setSpeed((short) 0);
	}

	public final boolean update()
	{
		move();
		return true;
	}

	public final void move()
	{
		// The item rises by variables[2] each update.
		properties[9] -= variables[2];
		int id;
		if (TrigUtil.isInRect(properties[8], properties[9], GameCanvas.bounds[0], GameCanvas.bounds[1], GameCanvas.bounds[2], GameCanvas.bounds[3]) && TrigUtil.isInRect(properties[8], properties[9], 1, 1, TileMap.width - 1, TileMap.height - 1))
		{
			// The timer counts distance travelled, not frames, so spawn spacing follows rise
			// speed.
			spawnTimer += variables[2];
			// variables[9] of -1 turns spawning off while the item still rises.
			if (spawnTimer > variables[11] && variables[9] != -1)
			{
				spawnTimer = 0;
				short area[] = getArea();
				// Spawns variables[8] effects at random points inside the area, each ending
				// variables[12] lower than it starts.
				for (int i = variables[8]; --i >= 0;)
				{
					id = area[0] + TrigUtil.randomInt(area[2] - area[0]);
					int trail = area[1] + TrigUtil.randomInt(area[3] - area[1]);
					Effects.spawn(id, trail, variables[9], id, trail + variables[12], 25, variables[10]);
				}
			}
		}
		else
		{
			// Leaving the view bounds or the map border ends the item and clears the flags set by
			// arrangeEquipped.
			deactivate();
			clearFlag(16);
			clearFlag(8);
		}
	}

	public final boolean isBlocked(int x, int y, int oldX, int oldY)
	{
		return false;
	}

	private static final short getMaxY()
	{
		int screenY;
		// Start point is 190 below baseY, clamped to the last map row.
		if ((screenY = GameCanvas.baseY + 160 + 30) < TileMap.height - 1)
			return (short) screenY;
		else
			return (short) (TileMap.height - 1);
	}

	public static void staticSuperCleaningRoutine()
	{
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("l");
	}
}
