/*
 * Holds one media entry as public, mutable strings; the constructor fills six of them, leaving
 * plot and rating null until they are assigned directly.
 */
package site.cydedor.app;

public class MediaItemModel
{
    public String id;
    public String title;
    public String image;
    public String category;
    public String type;
    public String extension;
    public String plot;
    public String rating;

    public MediaItemModel(String id, String title, String image, String category,
                          String type, String extension)
    {
        this.id = id;
        this.title = title;
        this.image = image;
        this.category = category;
        this.type = type;
        this.extension = extension;
    }
}
