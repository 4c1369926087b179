// Stand-in for the M3G renderer (javax.microedition.m3g), which no package registry serves:
// it keeps the state it is given and draws nothing.
package javax.microedition.m3g;

public abstract class IndexBuffer extends Object3D
{
	IndexBuffer()
	{
	}
}
