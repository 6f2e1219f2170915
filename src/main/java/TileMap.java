/*
 * Holds the shared tile images and an 11 by 11 grid of tile ids, indexed as grid[x][y], which
 * generate rebuilds. generate clears the grid, puts random ids 1 to 3 on the border and on
 * scattered cells, writes the dividing line of tile 4 at second index CENTER, cuts two floor gaps
 * in it, marks a goal cell for each side, and then renders a thumbnail at two pixels per cell.
 * Call generate before reading grid, the gap and goal arrays or mapImage. cellToPixel turns grid
 * indices into world pixels for pieces and the camera.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The tile set and the randomly generated battlefield. */
public final class TileMap {
    /** Shared tile images, indexed by the tile ids declared in this class. */
    public static final Image[] tileImages = Utils.loadImages("map", 10);
    /** Pixel width of a single board square. */
    public static final int tileWidth = tileImages[0].getWidth();
    public static final int MAX_INDEX = 10;
    /** The tiles of the battlefield: zero for open ground, otherwise a tile id. */
    public static final byte[][] grid = new byte[11][11];
    /** Index of the centre row and column on the map. */
    public static final int CENTER = grid.length / 2;
    /** Tile id for an open, empty square. */
    public static final int EMPTY = 0;
    public static final int TILE_WALL_LOW = 1;
    public static final int TILE_STONE = 2;
    public static final int TILE_WALL_HIGH = 3;
    /** Tile id of the line that divides the map. */
    public static final int TILE_PILLAR = 4;
    public static final int TILE_FLOOR = 5;
    public static final int TILE_TREE = 6;
    public static final int TILE_GOAL = 8;
    /** The two openings in the dividing line, one toward each end. */
    public static final int[] leftGap = new int[2];
    /**
     * Like the other cell pairs, this holds {first index, second index}, that is {x, y}.
     */
    public static final int[] rightGap = new int[2];
    /** The cell marked with tile 6, below the line; the enemy board must reach it. */
    public static final int[] enemyGoal = new int[2];
    /** The cell marked with tile 8, above the line; the player's board must reach it. */
    public static final int[] playerGoal = new int[2];
    /** Pre-rendered thumbnail of the whole map. */
    public static Image mapImage;

    private TileMap() {
    }

    private static Image renderMapImage() {
        // The thumbnail is 22 by 22 pixels, with each cell drawn as a 2 by 2 block.
        Image icon = Image.createImage(grid.length * 2, grid[0].length * 2);
        Graphics pen = icon.getGraphics();
        for (int x = 0, tx = 0; tx < grid.length; tx++, x += 2) {
            for (int y = 0, ty = 0; ty < grid[tx].length; ty++, y += 2) {
                // Open ground and floor tiles are drawn white, and every other id is drawn black.
                pen.setGrayScale(grid[tx][ty] == EMPTY || grid[tx][ty] == TILE_FLOOR ? 255 : 0);
                pen.fillRect(x, y, 2, 2);
            }
        }
        // Turns the mutable drawing surface into an immutable image, as MIDP does for
        // createImage(Image).
        return Image.createImage(icon);
    }

    /**
     * Builds a new random battlefield.
     *
     * @param extraDensity added to the number of randomly scattered wall tiles.
     */
    public static void generate(int extraDensity) {
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                grid[i][j] = EMPTY;
            }
        }
        for (int l = 0; l < grid.length; l++) {
            // Each border cell gets one of the wall ids 1, 2 or 3.
            grid[l][0] = (byte) (TILE_WALL_LOW + Utils.nextRandom(3));
            grid[l][grid.length - 1] = (byte) (TILE_WALL_LOW + Utils.nextRandom(3));
            grid[0][l] = (byte) (TILE_WALL_LOW + Utils.nextRandom(3));
            grid[grid.length - 1][l] = (byte) (TILE_WALL_LOW + Utils.nextRandom(3));
        }
        int wallCount = 20 + extraDensity;
        for (int i = 0; i < wallCount; i++) {
            // Repeated picks overwrite each other, so fewer than 20 + extraDensity distinct cells
            // may become walls.
            grid[Utils.nextRandom(grid.length - 1)][Utils.nextRandom(grid[0].length - 1)] = (byte) (TILE_WALL_LOW + Utils.nextRandom(3));
        }
        for (int l = 0; l < grid.length; l++) {
            // The line is written after the scattered walls, so it is complete before the gaps are
            // cut into it.
            grid[l][CENTER] = TILE_PILLAR;
        }
        leftGap[0] = 1 + Utils.nextRandom(4);
        // One gap is counted up from index 1 (1 to 4) and the other down from grid.length - 2 (5 to
        // 9), so there is one gap toward each end of the line.
        rightGap[0] = (grid.length - 2) - Utils.nextRandom(5);
        leftGap[1] = rightGap[1] = CENTER;
        grid[leftGap[0]][leftGap[1]] = grid[rightGap[0]][rightGap[1]] = TILE_FLOOR;
        // Both neighbours of each gap, on either side of the line, are cleared so that the gap can
        // be entered.
        grid[leftGap[0]][leftGap[1] - 1] = grid[leftGap[0]][leftGap[1] + 1] = grid[rightGap[0]][rightGap[1] - 1] = grid[rightGap[0]][rightGap[1] + 1] = EMPTY;
        enemyGoal[0] = 1 + Utils.nextRandom(8);
        enemyGoal[1] = MAX_INDEX - Utils.nextRandom(2) - 1;
        grid[enemyGoal[0]][enemyGoal[1]] = TILE_TREE;
        playerGoal[0] = 1 + Utils.nextRandom(8);
        playerGoal[1] = 1 + Utils.nextRandom(2);
        grid[playerGoal[0]][playerGoal[1]] = TILE_GOAL;
        // The cell one step further along the first index from both goal cells is cleared to open
        // ground.
        grid[enemyGoal[0] + 1][enemyGoal[1]] = grid[playerGoal[0] + 1][playerGoal[1]] = EMPTY;
        // Pre-render the whole map as a thumbnail.
        mapImage = renderMapImage();
    }

    /** Converts a board cell index to the pixel position of its centre in world space. */
    public static int cellToPixel(int cell) {
        // With a tile width of 16, for example, cell 3 gives 8 + 48 = 56.
        return (tileWidth / 2) + cell * tileWidth;
    }
}
