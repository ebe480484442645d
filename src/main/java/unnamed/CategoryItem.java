package unnamed;

/**
 * One entry of the content file's "Category" list. Nothing reads its members, so it holds none.
 */
public class CategoryItem {
}
