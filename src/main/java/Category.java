import java.util.Vector;

public class Category
{
    public int id;
    public String name = "";
    public Vector items;
    public int weight = 0;
    public MenuStyle parent;
    public int itemCount = 0;
    public int rank;
    public int score;

    public Category(int myid, String name)
    {
        items = new Vector();
        id = myid;
        this.name = name;
    }

    /**
     * itemCount is recomputed from the vector, so it always matches items.size() after each add.
     */
    public void addItem(MenuItem item)
    {
        items.addElement(item);
        itemCount = items.size();
    }
}
