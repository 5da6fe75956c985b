package game;

/**
 * One piece of a critter's outfit: its type (the body slot it is worn on), the sprite id within
 * that type's list and its colour.
 */
public final class Item
{
	public byte type;
	public byte id;
	public byte color;

	public Item()
	{
	}

	public Item( byte type, byte id, byte color )
	{
		this.type = type;
		this.id = id;
		this.color = color;
	}

	public final Item copy()
	{
		return new Item( type, id, color );
	}
}
