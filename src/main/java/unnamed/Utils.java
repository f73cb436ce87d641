package unnamed;

/**
 * Career look-ups under the name the career screens use: the position group of a role code and
 * the pitch diagrams of the career positions (Effects holds them).
 */
public class Utils {

    public static int[][][] positionDiagrams;

    public static int positionGroup(int code) {
        return Effects.roleOf(code);
    }

    public static int[][] scaleDiagram(int[][] source, int first, int width, int height, int x, int y) {
        return Effects.scaleTable(source, first, width, height, x, y);
    }
}
