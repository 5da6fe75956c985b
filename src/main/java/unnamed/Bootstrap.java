/*
 * Its static initializer builds one instance when the class first initializes.
 */
package unnamed;

public final class Bootstrap
{
	static
	{
		new Bootstrap();
	}
}
