package deepboof;

/**
 * The shape starts empty, so a new tensor has dimension zero.
 */
public abstract class BaseTensor {
    /**
     * The shape of this tensor
     */
    public int[] shape = new int[0];

    /**
     * Returns the number of dimensions
     * @return shape.length
     */
    public int getDimension() {return shape.length;}

    /**
     * Array containing the length of each dimension
     */
    public int[] getShape() {return shape;}
}
