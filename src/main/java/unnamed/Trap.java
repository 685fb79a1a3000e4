/*
 * Area actor whose update only reacts for type values 68 to 75 in props[7]; every other type just
 * stays alive. A dead trap makes update return false. The player test uses the player's props[8]
 * and props[9] point against this actor's bounds.
 */
package unnamed;

import calrarel.CalraRel;

/** Area actor that sets flag 16 while the player stands inside its bounds and clears it otherwise. */
public final class Trap extends Actor
{
	static
	{
		CalraRel.classLoaded("j");
	}

	public final void initState()
	{

	}

	public final boolean update()
	{
		// Dead traps stop here, leaving flag 16 as it was.
		if (isDead())
			return false;
		switch (props[7])
		{
		case 68:
		case 69:
		case 70:
		case 71:
		case 72:
		case 73:
		case 74:
		case 75:
			if (hitsPlayer())
			{
				setFlag(16);
			}
			else
			{
				clearFlag(16);
			}
			break;
		default:
		}
		return true;
	}

	public final boolean hitsPlayer()
	{
		Actor player;
		short bounds[] = getBounds();
		// No player means no hit, so flag 16 is cleared.
		if ((player = GameCanvas.player) != null)
			return TrigUtil.isInRect(player.props[8], player.props[9], bounds[0], bounds[1], bounds[2], bounds[3]);
		else
			return false;
	}

	public final boolean isSolid()
	{
		// The trap never blocks movement.
		return false;
	}

	public final void chooseState()
	{

	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("j");
	}

	public static void staticSuperCleaningRoutine()
	{

	}
	
}
