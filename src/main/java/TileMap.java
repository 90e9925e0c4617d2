/*
 * Loads a level's map blocks from a binary resource, joins a random selection of them into one
 * tall tile grid held in static arrays, and draws that grid through an off-screen image that wraps
 * at its edges like a ring buffer. load calls loadLevel, which reads the blocks and tile sheets
 * and then calls buildGrid. buildGrid picks blocks through selectBlocks, fills gridIds,
 * overlayIds, gridTypes, gridFlags and spawners, puts the camera at the bottom of the map and
 * paints the whole buffer with drawMap. After that, scroll repaints only the tile strips that
 * camera movement since Game.lastCameraX/Y has uncovered, and drawScreen copies the buffer to the
 * screen in four pieces. The isBlocked, isWall and isObstacle methods answer cell queries from
 * gridTypes.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {

    

    /**
     * Per-block layers read from the resource, indexed [block][j][i] with j below the block's
     * height and i below its width; buildGrid copies them into the static grids and then drops
     * them.
     */
    public short[][][] tileLayers;
    public short[][][] overlayLayers;
    public short[][][] cellTypes; 
    /**
     * Holds the overlay id for cells of type 2 or -2 and -1 everywhere else; drawOverlayTiles
     * later draws these ids as a separate pass.
     */
    public short[][][] cellFlags; 


    /**
     * Per-block sizes from the resource; they outlive buildGrid, which also reads mapHeights[0] as
     * the grid's column count.
     */
    public static int[] mapHeights;
    public static int[] mapWidths;
    public static int[] mapOffsetX;
    public static int[] mapOffsetY;


    /**
     * Off-screen image used as a ring buffer: offsetX/offsetY mark where the camera's top-left
     * pixel sits inside it, and painting wraps at its edges.
     */
    public Image buffer;
    public Graphics bufferGraphics;


    /**
     * Ring-buffer origin in buffer pixels, kept within the buffer's width and height by scroll;
     * drawMap resets both to 0.
     */
    public int offsetX = 0;
    public int offsetY = 0;

    /**
     * Grid size in cells: columnCount is the first index of every grid array and rowCount the
     * second, the rows being the stacked blocks.
     */
    public static int columnCount;
    public static int rowCount;
    public static int tileWidth = 16;
    public static int tileHeight = 16;


    /**
     * Combined grids indexed [column][row]; tile and overlay ids below 0 are not drawn, and
     * isBlocked treats negative types as blocked.
     */
    public static short[][] gridIds;
    public static short[][] overlayIds;   
    public static short[][] gridTypes;
    public static short[][] gridAux;
    public static short[][] gridFlags;
    /**
     * Non-null only for cells whose type buildGrid gives a spawner; updateSprites nulls an entry
     * once its remaining count is zero or less.
     */
    public static Spawner[][] spawners;
    

    public static Image[] tileImages;
    public static Image[] overlayImages;


    /**
     * Sheets are cached in static fields and only read when null, so loading another level's
     * sheets needs releaseResources(true) first.
     */
    public static Image tileSheet;
    public static Image overlaySheet;

    private static int minGroup = 2;
    private static int maxGroup = 4;
    public static Random random = new Random();

    public int mapCount;

    public boolean loaded = false;

    public int levelIndex;
    public int maxItems = 26;
    /**
     * Candidate block ids per levelIndex and group; selectBlocks puts a group 0 id in the last
     * slot, a group 1 id in the first, and groups 2 and 3 shuffled in between. Each id indexes the
     * used array, so it must be below mapCount.
     */
    public int[][][] spawnGroups = {
        {
            { 0 }, 
            { 8, 9 },
            { 1 },
            { 2, 3, 4, 5, 6, 7 }
        },
        {
            { 0 }, 
            { 8, 9 },
            { 1 },
            { 2, 3, 4, 5, 6, 7 }
        }
    };
    
    /**
     * Rows indexed by TileMap.level, each holding {block count, group 2 picks}; the block count
     * sets how many blocks are stacked.
     */
    public int[][] groupCounts = {
        { },
        { 5, 0 },
        { 5, 0 },
        { 5, 0 },
        { 5, 0 },
        { 5, 0 },
        { 5, 0 }
    };

    /**
     * Default world index into groupCounts; with value 2 the map stacks 5 blocks.
     */
    public static int level = 2;
    public static String debugInfo = null;

    /**
     * Scroll bookkeeping: the tile row or column of the ring origin before and after a shift, and
     * the origin before wrapping, which decide whether a strip must be repainted.
     */
    public int oldColumn = 0;
    public int oldRow = 0;
    public int newColumn = 0;
    public int newRow = 0;
    public int newOffsetY;
    public int newOffsetX;
    public int lastMark = 0;

    public boolean paused = false;

    

    public int frameCount = 0;
 

    /**
     * The buffer is sized from Game.screenWidth and Game.screenHeight here, so those must be set
     * before a TileMap is created.
     */
    public TileMap() {
        createBuffer();
        
    }


    //  * * * * * * * * * * * * * * * * * * * * * * * *
    public void load(int levelIndex) {

        // A request made while Game.isBusy() is true is dropped, not queued.
        if (Game.isBusy()) {
            return;
        }
        
        loadLevel(levelIndex);
    }

    


    // LOAD LEVEL  * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    private void loadLevel(int levelIndex) {


        offsetX = 0;
        offsetY = 0;

        String mapName = null;
        String tileSheetName = null;
        String overlaySheetName = null;

        
        // Only indexes 0 and 1 name resources; any other value leaves all three names null.
        if (levelIndex == 0) {
			
			mapName = "/shiyan100.bin";

			tileSheetName = "/ground100.png";
			
			overlaySheetName="/build100.png";
			
		}
		
		else  if (levelIndex == 1) {
			
			mapName = "/shiyan10.bin";
			
			tileSheetName = "/ground10.png";
			
			overlaySheetName="/build10.png";
			
		}

        InputStream stream = null;
        DataInputStream input = null;
        try {


            stream = Game.openResource("".getClass(), mapName);
            input = new DataInputStream(stream);

 
            // Resource layout: a short block count, then for each block a short width and a short
            // height followed by width times height cells.
            mapCount = input.readShort();
            System.out.println("mapgeshu="+mapCount);
            mapHeights = new int[mapCount];
            mapWidths = new int[mapCount];
            mapOffsetX = new int[mapCount];
            mapOffsetY = new int[mapCount];
            tileLayers = new short[mapCount][][];
            overlayLayers = new short[mapCount][][];
            cellTypes = new short[mapCount][][];
            cellFlags = new short[mapCount][][];
            for (int l = 0; l < mapCount; l++) {
                mapWidths[l] = input.readShort();
                mapHeights[l] = input.readShort();
                mapOffsetX[l] = 16;
                mapOffsetY[l] = 16;

                // Arrays are allocated [height][width] even though the cells below are read
                // width-first.
                tileLayers[l] = new short[mapHeights[l]][mapWidths[l]];
                overlayLayers[l] = new short[mapHeights[l]][mapWidths[l]];
                cellTypes[l] = new short[mapHeights[l]][mapWidths[l]];
                cellFlags[l] = new short[mapHeights[l]][mapWidths[l]];

               // Cells are stored column by column: the outer loop walks the width, the inner the
               // height, and each cell is three shorts: tile id, overlay id, type.
               for (int i = 0; i < mapWidths[l]; i++) {
                    for (int j = 0; j < mapHeights[l]; j++) {
							
						tileLayers[l][j][i] = input.readShort();
                        overlayLayers[l][j][i] = input.readShort();
                        cellTypes[l][j][i] = input.readShort();
                        
						// Only types 2 and -2 keep their overlay id as a flag; a cell read as (5,
						// 12, -2) gets flag 12, while (5, 12, 0) gets -1.
						switch (cellTypes[l][j][i]) {
                            
                            case 2: 
                                cellFlags[l][j][i] = overlayLayers[l][j][i];
                                break;
                            case -2: 
                                cellFlags[l][j][i] = overlayLayers[l][j][i];
                                break;
                            default:
                                cellFlags[l][j][i] = -1;
                                break;
                        }

                        
						
                    }
                }

 
            }


        
            // Progress marker written to Game.loadStatus after each loading stage.
            Game.loadStatus = "loadmapdataover";

    
            if (tileSheet == null) {			
                	tileSheet = Image.createImage(tileSheetName);
            }
            Game.loadStatus = "DIBAIOover";
            
        
            if (overlaySheet == null) {
                overlaySheet = Image.createImage(overlaySheetName);
            }
            
 
            input.close();
            stream = null;
            input = null;
            
            
          
            
        } catch (Exception e) {
            // A read or image failure is only printed; execution still continues to buildGrid
            // below.
            e.printStackTrace();

        }finally {
            stream = null;
            input = null;
        }



        Game.loadStatus = "loadmapimgover";
        
        System.gc();


        buildGrid();

        
    }

    // BUILD GRID * * * * * * * * * * * * * * * * * * * * * * *
    private void buildGrid() {
 
        // Each selected block is taken to be as high as block 0, because that height becomes the
        // grid's column count, while the selected blocks' widths add up to its rows. For widths
        // 20, 18, 22, 25 and 15, rowCount is 100.
        columnCount = mapHeights[0];
        rowCount = 0;
        int[] blockIds = selectBlocks();
        for (int i = 0; i < blockIds.length; i++) {
            rowCount += mapWidths[blockIds[i]];
        }

        System.out.println(rowCount);
 

        // A block's height axis becomes the grid's column axis, and its width axis is laid end to
        // end down the rows.
        gridIds = new short[columnCount][rowCount];
        overlayIds = new short[columnCount][rowCount];
        gridTypes = new short[columnCount][rowCount];
        gridFlags = new short[columnCount][rowCount];
        spawners = new Spawner[columnCount][rowCount];



        Game.loadStatus= "creatarrayover";

        // z is the next free grid row and advances once per block column, so result[0] fills the
        // top rows and the last selected block fills the bottom rows.
        int z = 0;
        int y = 0;
        for (int l = 0; l < blockIds.length; l++) {
            int i = blockIds[l];
         
            for (int x = 0; x < mapWidths[i]; x++) {

                for (int j = 0; j < mapHeights[i]; j++) {
                    
                    gridIds[j][z] = tileLayers[i][j][x];
                    overlayIds[j][z] = overlayLayers[i][j][x];
                    gridTypes[j][z] = cellTypes[i][j][x];
                    gridFlags[j][z] = cellFlags[i][j][x];
                    // Types 3 to 90 except 63, plus -7, -20, -21 and -44, get a spawner. The
                    // type is narrowed to a byte, which holds every listed value.
                    if (gridTypes[j][z] >= 3 && gridTypes[j][z] <= 90 && (gridTypes[j][z] != 63)) {
                        spawners[j][z] = new Spawner((byte) (gridTypes[j][z]));
                    }
                    
                    if(gridTypes[j][z] == -7 || gridTypes[j][z] == -20 || gridTypes[j][z] == -44 || gridTypes[j][z] == -21) { 
                        spawners[j][z] = new Spawner((byte) (gridTypes[j][z]));
   					}
                }
                z++;
            }
        }

        // The per-block layers are not needed once copied; clearing them lets the collector
        // reclaim them.
        tileLayers = null;
        overlayLayers= null;
        cellTypes = null;
        cellFlags = null;
        System.gc();

        Game.loadStatus = "mapover";

        
		// Starting camera x: 16 for screens 128 pixels wide or 205 pixels high, 64 otherwise.
		if (Game.screenWidth == 128) {
            Game.cameraX = 16;
       } else if (Game.screenHeight == 205) {
            Game.cameraX = 16;
       }
		else {
			Game.cameraX = 64;
		}
        // Puts the camera at the map bottom: the screen height is rounded up to whole tiles and
        // subtracted from the map height. With 100 rows and a 208-pixel screen, (208+15)/16*16 =
        // 208, so cameraY = 1600 - 208 = 1392.
        Game.cameraY = rowCount*tileHeight-(Game.screenHeight+ 15)/ tileWidth * tileWidth;
        
       
        // Paints the whole buffer once; later movement is handled by scroll.
        drawMap(bufferGraphics);



        
    }

    

    /**
     * select blocks according to current level
     */
    private int[] selectBlocks() {

        // used marks block ids already taken so that no block appears twice.
        boolean[] used = new boolean[mapCount];
        for (int a = 0; a < used.length; a++) {
            used[a] = false;
        }

        // groupCounts is indexed by TileMap.level, and row 0 is empty, so the world must be 1 to
        // 6 here. spawnGroups is indexed by the levelIndex field, which loadLevel's parameter does
        // not set.
        int blockCount = groupCounts[TileMap.level][0];
        int group2Count = groupCounts[TileMap.level][1];
        
        int group1Count = 1;
        // With group1Count = 1 the result has blockCount slots. For a count of 5: slot 0 comes from
        // group 1, slots 1 to 3 are shuffled picks from groups 2 and 3, and slot 4 comes from group 0.
        int[] result = new int[blockCount + group1Count - 1];
        
        // The last slot, the bottom of the map where the camera starts, takes a group 0 id.
        int pick = Math.abs(random.nextInt()) % spawnGroups[levelIndex][0].length;
        result[result.length - 1] = spawnGroups[levelIndex][0][pick];
         
        used[spawnGroups[levelIndex][0][pick]] = true;

       
        for (int a = 0; a < group1Count; a++) {
            // Draws until an unused id turns up, so a group needs at least as many ids as picks,
            // otherwise the loop never ends.
            while (true) {
                pick = Math.abs(random.nextInt()) % spawnGroups[levelIndex][1].length;
                if (!used[spawnGroups[levelIndex][1][pick]]) {
                    
                    result[a] = spawnGroups[levelIndex][1][pick];
                    used[spawnGroups[levelIndex][1][pick]] = true;
                    break;
                }
            }
        }


       
        // Length is blockCount - 1 - group1Count; for a count of 5 that is 3 middle slots.
        // group2Count must not exceed it.
        int[] subResult = new int[result.length - 1 - group1Count];

       
        // In the shown groupCounts table every group2Count is 0, so this loop is skipped and every
        // middle slot comes from group 3.
        for (int a = 0; a < group2Count; a++) {
            while (true) {
                pick = Math.abs(random.nextInt()) % spawnGroups[levelIndex][2].length;
                if (!used[spawnGroups[levelIndex][2][pick]]) {
                    subResult[a] = spawnGroups[levelIndex][2][pick];
                    used[spawnGroups[levelIndex][2][pick]] = true;
                    break;
                }
            }
        }

        
        for (int a = group2Count; a < subResult.length; a++) {
            while (true) {
                pick = Math.abs(random.nextInt()) % spawnGroups[levelIndex][3].length;
                if (!used[spawnGroups[levelIndex][3][pick]]) {
                   
                    subResult[a] = spawnGroups[levelIndex][3][pick];
                    used[spawnGroups[levelIndex][3][pick]] = true;
                    break;
                }
            }
        }

      
        // Mixes the middle slots with subResult.length random swaps; a draw where both indices
        // match swaps nothing but still uses up a pass.
        for (int a = 0; a < subResult.length; a++) {

            int idxA = Math.abs(random.nextInt()) % subResult.length;
            int idxB = Math.abs(random.nextInt()) % subResult.length;
            if (idxA == idxB) {
                continue;
            }
            int temp = subResult[idxA];
            subResult[idxA] = subResult[idxB];
            subResult[idxB] = temp;
        }

       
        // Copies the middle slots in after the group 1 pick, leaving the group 0 pick last. For
        // example, group 1 yields 9, group 3 yields 4, 2, 7 shuffled to 2, 7, 4, and group 0
        // yields 0, giving {9, 2, 7, 4, 0}.
        for (int a = 0; a < subResult.length; a++) {
            result[a + group1Count] = subResult[a];
        }

        debugInfo = "";
        return result;
    }

  
    /**
     * With flag set, the buffer and both sheets are dropped as well. Only the constructor builds
     * the buffer, so after a true flag this instance cannot draw again, while the cleared sheets
     * are read anew by the next loadLevel.
     */
    public void releaseResources(boolean flag) {
        
        gridIds = null;
        overlayIds = null;
        
        gridTypes = null;
        gridAux = null;
        gridFlags = null;
        spawners = null;

        tileImages = null;
        overlayImages = null;
        if (flag) {
            buffer = null;           
            tileSheet = null;           
            overlaySheet = null;            
        }
        
        System.gc();
    }

    // CREATE BUFFER  * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

    private void createBuffer() {
        // Width is the screen width rounded down to whole tiles plus one tile, and height is the
        // screen height rounded up plus one tile, leaving room for partly visible tiles at the
        // edges. A 176x208 screen gives a 192x224 buffer.
        int w = Game.screenWidth / tileWidth * tileWidth + tileWidth;
        int h = (Game.screenHeight + 15) / tileHeight * tileHeight + tileHeight;
        buffer = null;
        buffer = Image.createImage(w, h);
        bufferGraphics = buffer.getGraphics();
    }


    // DRAW MAP  * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

    public void drawMap(Graphics g) {

        // A full repaint realigns the buffer with the camera, so the origin goes back to 0 and the
        // current camera becomes the baseline for scroll.
        offsetX = 0;
        offsetY = 0;

        Game.lastCameraX = Game.cameraX;
        Game.lastCameraY = Game.cameraY;

        g.setColor(0);
        // When g is bufferGraphics, this clip stays on it and also bounds the later drawStrip
        // calls.
        g.setClip(0, 0, buffer.getWidth(), buffer.getHeight());
        g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());

        // One extra column or row is added when the camera is not tile-aligned, and the loops are
        // inclusive, so tiles past the buffer edge are clipped. With cameraX 64 and cameraY 1392
        // on a 192x224 buffer, initCol is 4 and initRow 87, giving columns 4 to 16 and rows 87 to
        // 101, each cut off at the grid size.
        int colMax = buffer.getWidth() / tileWidth;
        int rowMax = buffer.getHeight() / tileHeight;
        int initCol= Math.abs(Game.cameraX / tileWidth);
        int initRow = Math.abs(Game.cameraY / tileHeight);    
        int originX = Game.cameraX % tileWidth;
        int originY = Game.cameraY % tileHeight;
        if (originX != 0) {
            colMax++;
        }
        if (originY != 0) {
            rowMax++;
        }

        for (int r = initRow; r <= initRow + rowMax; r++) {
            if (r >= rowCount) {
                break;
            }
            for (int c = initCol; c <= initCol + colMax; c++) {
                if (c >= columnCount) {
                    break;
                }
                // The overlay is drawn after the base tile, so it covers it.
                if (gridIds[c][r] > -1) {
                    drawTile(g, tileSheet, gridIds[c][r], 0, 0, tileWidth, tileHeight, 0, (c - initCol) * tileWidth - originX, (r - initRow) * tileHeight - originY, 0);
                }
                if (overlayIds[c][r] > -1) {
                    drawTile(g, overlaySheet, overlayIds[c][r], 0, 0, tileWidth, tileHeight, 0, (c - initCol) * tileWidth - originX, (r - initRow) * tileHeight - originY, 0);
                }
            }
        }

        
    }

   // SCROLL  * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	
    public void scroll() {

        // Measures movement from Game.lastCameraX/Y and handles the vertical shift first; the
        // horizontal pass then uses the updated this.offsetY. Neither baseline is advanced here,
        // and drawMap is the only method in this class that sets them.
        int shiftY = Game.cameraY - Game.lastCameraY;
        // This local is the size of the shift and shadows the field, which is written as
        // this.offsetY below.
        int offsetY = Math.abs(shiftY);
        if (offsetY != 0) {

            oldRow = this.offsetY / tileHeight;
            this.offsetY += shiftY;
            newOffsetY = this.offsetY;

            // Wraps the origin into the buffer height; adding the height once is enough only for a
            // shift smaller than the buffer.
            if (this.offsetY < 0) {
                this.offsetY = buffer.getHeight() + this.offsetY;
            }
            if (this.offsetY >= buffer.getHeight()) {
                this.offsetY = Math.abs(this.offsetY % buffer.getHeight());
            }

            newRow = this.offsetY / tileHeight;

            // A strip is painted only when the origin enters a new tile row. Each strip is split
            // at this.offsetX into a piece from the origin to the right edge and a piece from the
            // left edge, because the buffer also wraps horizontally.
            if (newRow != oldRow) {
                // When the origin wrapped past the top, the strip is also drawn at its unwrapped,
                // negative position, so a strip that straddles the buffer edge lands on both
                // sides.
                if (newOffsetY < 0) {
                    drawStrip(bufferGraphics, Game.cameraX, Game.cameraY, buffer.getWidth() - this.offsetX, offsetY, this.offsetX, newOffsetY, true);
                    drawStrip(bufferGraphics, Game.cameraX + (buffer.getWidth() - this.offsetX), Game.cameraY, this.offsetX, offsetY, 0, newOffsetY, true);
                

                }
                // Example with a 224-high buffer: offsetY 220 and a shift of +8 give 228, wrapped
                // to 4. The new world rows from lastCameraY + 224 are drawn at y 220 here and at y
                // -4 below, covering 220 to 223 and 0 to 3.
                if (newOffsetY >= buffer.getHeight()) {
                    drawStrip(bufferGraphics, Game.cameraX, Game.lastCameraY + buffer.getHeight(), buffer.getWidth() - this.offsetX, offsetY, this.offsetX, newOffsetY - offsetY, true);
                    drawStrip(bufferGraphics, Game.cameraX + (buffer.getWidth() - this.offsetX), Game.lastCameraY + buffer.getHeight(), this.offsetX, offsetY, 0, newOffsetY - offsetY, true);
                }

                // Moving up, the new rows are at the camera's top and go at the new origin. Moving
                // down, they are the rows just below the old view, lastCameraY plus the buffer
                // height, and go where the old origin was, this.offsetY minus the shift.
                if (shiftY < 0) {
                    drawStrip(bufferGraphics, Game.cameraX, Game.cameraY, buffer.getWidth() - this.offsetX, offsetY, this.offsetX, this.offsetY, true);
                    drawStrip(bufferGraphics, Game.cameraX + (buffer.getWidth() - this.offsetX), Game.cameraY, this.offsetX, offsetY, 0, this.offsetY, true);              
                } 
                else {
                    drawStrip(bufferGraphics, Game.cameraX, Game.lastCameraY + buffer.getHeight(), buffer.getWidth() - this.offsetX, offsetY, this.offsetX, this.offsetY - offsetY, true);
                    drawStrip(bufferGraphics, Game.cameraX + (buffer.getWidth() - this.offsetX), Game.lastCameraY + buffer.getHeight(), this.offsetX, offsetY, 0, this.offsetY - offsetY, true);
                }
                
            }     
        }

        
        // The horizontal pass mirrors the vertical one, but splits each strip at this.offsetY: the
        // part at buffer y this.offsetY shows the view from cameraY, and the part at y 0 shows the
        // rest.
        int shiftX = Game.cameraX - Game.lastCameraX;
        // This local likewise shadows the field and holds the size of the shift.
        int offsetX = Math.abs(shiftX);
        if (offsetX != 0) {

            oldColumn = this.offsetX / tileWidth;
            this.offsetX += shiftX;
            newOffsetX = this.offsetX;

            if (this.offsetX < 0) {
                this.offsetX = buffer.getWidth() + this.offsetX;
            }
            if (this.offsetX >= buffer.getWidth()) {
                this.offsetX = Math.abs(this.offsetX % buffer.getWidth());
            }

            newColumn = this.offsetX / tileWidth;

            if (newColumn != oldColumn) {
                if (newOffsetX < 0) {

                    drawStrip(bufferGraphics, Game.cameraX, Game.cameraY + (buffer.getHeight() - this.offsetY), offsetX, this.offsetY, newOffsetX, 0, false);
                    drawStrip(bufferGraphics, Game.cameraX, Game.cameraY, offsetX, buffer.getHeight() - this.offsetY, newOffsetX, this.offsetY, false);
                    
                }
                if (newOffsetX >= buffer.getWidth()) {
                    drawStrip(bufferGraphics, Game.lastCameraX + buffer.getWidth(), Game.cameraY + (buffer.getHeight() - this.offsetY), offsetX, this.offsetY, newOffsetX - offsetX, 0, false);
                    drawStrip(bufferGraphics, Game.lastCameraX + buffer.getWidth(), Game.cameraY, offsetX, buffer.getHeight() - this.offsetY, newOffsetX - offsetX, this.offsetY, false);
                }

                if (shiftX < 0) {
                    drawStrip(bufferGraphics, Game.cameraX, Game.cameraY + (buffer.getHeight() - this.offsetY), offsetX, this.offsetY, this.offsetX, 0, false);
                    drawStrip(bufferGraphics, Game.cameraX, Game.cameraY, offsetX, buffer.getHeight() - this.offsetY, this.offsetX, this.offsetY, false);
                } 
                else {
                    drawStrip(bufferGraphics, Game.lastCameraX + buffer.getWidth(), Game.cameraY + (buffer.getHeight() - this.offsetY), offsetX, this.offsetY, this.offsetX - offsetX, 0, false);
                    drawStrip(bufferGraphics, Game.lastCameraX + buffer.getWidth(), Game.cameraY, offsetX, buffer.getHeight() - this.offsetY, this.offsetX - offsetX, this.offsetY, false);
                    
                }
            }

        }

    }

    /**
     * Paints the whole tiles that cover a stripWidth by stripHeight world area, starting at
     * initCamPosX/Y, into g at stripOffsetX/Y. useGridY is true for the vertical pass's horizontal
     * strips and picks whether a column or a row is dropped from the count.
     */
    private void drawStrip(Graphics g, int initCamPosX, int initCamPosY, int stripWidth, int stripHeight, int stripOffsetX, int stripOffsetY, boolean useGridY) {

        // Nothing is painted while Game.isBusy() is true, even though scroll has already moved the
        // origin.
        if (Game.isBusy()) {
            return;
        }

        // While the camera is above the map top the map repeats vertically: y is brought into the
        // map height, rows are taken modulo rowCount, and there is no bottom bound. With rowCount
        // 100 and y -32, 1600 + (-32 % 1600) = 1568, which is row 98.
        if (Game.cameraY < 0) {
            
            // wrap a negative camera position back into the map height
            initCamPosY = (rowCount * 16) + (initCamPosY % (rowCount * 16));
        



        int initCol = Math.abs(initCamPosX / tileWidth);
        int initRow = Math.abs(initCamPosY / tileHeight);


        // Pixel offset into the first tile, subtracted so that tiles stay on the world's 16-pixel
        // grid.
        int cameraX = initCamPosX % tileWidth;
        int cameraY = initCamPosY % tileHeight;

        int colMin = 0;
        int rowMax = 0;
        // Counts one tile more than the strip spans, to cover a partly visible tile; the count
        // drops by one when the piece starts at buffer x or y 0 or the field origin is
        // tile-aligned. An aligned 192-wide strip therefore spans 12 columns.
        int numCols = stripWidth / tileWidth + 1;
        int numRows = stripHeight / tileHeight + 1;

        if (useGridY) {
            if (stripOffsetX == 0 || offsetX % tileWidth == 0) {
                numCols--;
            }
        } else if (stripOffsetY == 0 || offsetY % tileHeight == 0) {
            numRows--;
        }

        for (int r = initRow; r < initRow + numRows ; r++) {
            
            // Columns stop at the grid's right edge.
            for (int c = initCol; c < initCol + numCols && (c +1) <= columnCount; c++) {
                int d =  r % rowCount ;
                if (gridIds[c][d] > -1) {
                    drawTile(g, tileSheet, gridIds[c][d], 0, 0, tileWidth, tileHeight, 0, stripOffsetX + ((c - initCol) * tileWidth) - cameraX, stripOffsetY + ((r - initRow) * tileHeight) - cameraY, 0);

                    }
                if (overlayIds[c][d] > -1) {
                drawTile(g, overlaySheet, overlayIds[c][d], 0, 0, tileWidth, tileHeight, 0, stripOffsetX + ((c - initCol) * tileWidth) - cameraX, stripOffsetY + ((r - initRow) * tileHeight) - cameraY, 0);
                }
            }
                
                    
       }

      }
    
    else{





        int initCol = Math.abs(initCamPosX / tileWidth);
        int initRow = Math.abs(initCamPosY / tileHeight);
        int cameraX = initCamPosX % tileWidth;
        int cameraY = initCamPosY % tileHeight;




        int colMin = 0;
        int colMax = 0;
        int numCols = stripWidth / tileWidth + 1;
        int numRows = stripHeight / tileHeight + 1;

        if (useGridY) {
            if (stripOffsetX == 0 || offsetX % tileWidth == 0) {
                numCols--;
            }
        } 
        else if (stripOffsetY == 0 || offsetY % tileHeight == 0) {
            numRows--;
        }

		 
        // Without wrapping, rows stop at the map bottom, so d equals r.
        for (int r = initRow; r < initRow + numRows && r < rowCount; r++) {
            
            for (int c = initCol; c < initCol + numCols && (c + 1) <= columnCount; c++) {
                int d =  r % rowCount ;               
                if (gridIds[c][d] > -1) {

                    drawTile(g, tileSheet, gridIds[c][d], 0, 0, tileWidth, tileHeight, 0, stripOffsetX + ((c - initCol) * tileWidth) - cameraX, stripOffsetY + ((r - initRow) * tileHeight) - cameraY, 0);
                }

                if (overlayIds[c][d] > -1) {
                      drawTile(g, overlaySheet, overlayIds[c][d], 0, 0, tileWidth, tileHeight, 0, stripOffsetX + ((c - initCol) * tileWidth) - cameraX, stripOffsetY + ((r - initRow) * tileHeight) - cameraY, 0);
			            }
                 }
     
        }



	
    }



}



 // DRAW SCREEN * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
 public void drawScreen(Graphics g) {

    
    // Draws the buffer four times, shifted by the origin and by one buffer width and height, so
    // the wrapped quadrants meet on screen. With origin (8, 4) and a 192x224 buffer, the copies
    // land at x -8 and 184 and y -4 and 220, which puts buffer pixel (8, 4) at the screen's
    // corner.
    g.drawImage(buffer, 0 - offsetX + Game.screenOffsetX, 0 - offsetY + Game.screenOffsetY, 0);
    g.drawImage(buffer, buffer.getWidth() - offsetX + Game.screenOffsetX, buffer.getHeight() - offsetY + Game.screenOffsetY, 0);
    g.drawImage(buffer, buffer.getWidth() - offsetX + Game.screenOffsetX, 0 - offsetY + Game.screenOffsetY, 0);
    g.drawImage(buffer, 0 - offsetX + Game.screenOffsetX, buffer.getHeight() - offsetY + Game.screenOffsetY, 0);
    
    drawOverlay(g);
    
 }



// IS BLOCKED  * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    public boolean isBlocked(int gridX, int gridY) {

        // Cells outside the grid count as blocked; inside, any negative type does.
        if (gridX < 0 || gridY < 0 || gridX > columnCount-1 || gridY > rowCount -1) {
            return true;
        }

        if (gridTypes[gridX][gridY] < 0) {
            return true;
        } 
        else {
            return false;
        }
    }

// IS WALL  * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

    public boolean isWall(int gridX, int gridY) {

        // Unlike isBlocked, cells outside the grid are not walls; inside, the same negative-type
        // rule applies.
        if (gridX < 0 || gridY < 0 || gridX > columnCount-1 || gridY > rowCount -1) {
            return false;
        }

        if (gridTypes[gridX][gridY] < 0) {
            return true;
        } 
        else {
            return false;
        }
    }

// IS OBSTACLE  * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    public boolean isObstacle(int gridX, int gridY) {

        // Reports no obstacle anywhere while Game.isBusy() is true.
        if (Game.isBusy()) {
            return false;
        }

        if (gridX < 0 || gridY < 0 || gridX > columnCount-1 || gridY > rowCount -1) {
            return true;

        }
        // -60 is the one negative type that does not count here, though isBlocked and isWall still
        // treat it as solid.
        if (gridTypes[gridX][gridY] < 0 && gridTypes[gridX][gridY] != -60) {
            return true;
            
        }

        return false;
    }

    public void drawOverlay(Graphics g) {
    }

    /**
     * Map height in pixels, used by drawOverlayTiles to wrap negative camera positions.
     */
    public int getMapPixelHeight() {       
            return rowCount * tileHeight;        
    }

   /**
    * Draws the flag layer straight onto g instead of into the buffer, adding Game.screenOffsetX/Y,
    * so every visible flag tile is redrawn on each call.
    */
   public void drawOverlayTiles(Graphics g) {

        int colMax = buffer.getWidth() / tileWidth;
        int rowMax = buffer.getHeight() / tileHeight;
        int initCol = Math.abs(Game.cameraX / tileWidth);
        int initRow = Math.abs(Game.cameraY / tileHeight);
        int originX = Game.cameraX % tileWidth;
        int originY = Game.cameraY % tileHeight;

        // A camera above the map top is wrapped as in drawStrip: for cameraY -40 and a 1600-pixel
        // map, 1600 + (-40 % 1600) = 1560 gives initRow 97 and originY 8. Rows past rowCount are
        // then cut off, not wrapped.
        if (Game.cameraY  < 0) {
            initRow = Math.abs((getMapPixelHeight() + Game.cameraY % getMapPixelHeight()) / tileHeight);
            originY = (getMapPixelHeight() + Game.cameraY % getMapPixelHeight()) % tileHeight;
        }

   		
		if (originX != 0) {
            colMax++;
        }
        if (originY != 0) {
            rowMax++;
        }

        for (int r = initRow; r <= initRow + rowMax; r++) {
            if (r >= rowCount) {
                break;
            }
            for (int c = initCol; c <= initCol + colMax; c++) {
                if (c >= columnCount) {
                    break;
                }
                // Flags of 0 or more come only from cells of type 2 or -2.
                if (gridFlags[c][r] >= 0) {
                    drawTile(g, overlaySheet, gridFlags[c][r], 0, 0, tileWidth, tileHeight, 0, (c - initCol) * tileWidth - originX + Game.screenOffsetX, (r - initRow) * tileHeight - originY + Game.screenOffsetY, 0);
                }
            }
        }

		
   }
    

// DRAW TILE  * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    private void drawTile(Graphics g, Image image, int index, int w, int h, int tileWidth, int tileHeight, int transform, int x, int y, int anchor) {
        // the sheets hold 11 tiles of 16x16 pixels per row
        Game.drawRegion(g, image, index % 11 * 16, index / 11 * 16, tileWidth, tileHeight, transform, x, y, 0);
    }
    
    /**
     * Updates only rows from 32 pixels above the camera down to 32 pixels past the buffer, but
     * every column in those rows. Entries with nothing remaining to spawn are removed from
     * the grid here, so later passes see null.
     */
    public void updateSprites() {
        

        // 计算屏幕覆盖的瓦片范围
        int colMax = buffer.getWidth() / tileWidth;
        // Covers (buffer height + 32) / 16 rows past initRow, inclusive; with cameraY 1392 and a
        // 224-high buffer that is rows 85 to 101, cut off at rowCount.
        int rowMax = (buffer.getHeight() + 32 ) / tileHeight;
        int initCol = Math.abs(Game.cameraX / tileWidth);
        // max keeps the first row at 0 near or above the map top; unlike drawStrip, a negative
        // camera position is not wrapped here.
        int initRow = Math.max(0, (Game.cameraY - 32) / tileHeight);
        
        
        for (int r = initRow; r <= initRow + rowMax; ++r) {
            if (r >= rowCount) break;
            for (int c = 0; c < columnCount; ++c) {
                if (spawners[c][r] == null) continue;

                // 若实体生命值不大于 0，则移除实体
                if (spawners[c][r].remaining <= 0) {
                    spawners[c][r] = null;
                    continue;
                }

                // 根据实体的瓦片位置计算实体绘制的像素位置
                int logicalCenterX = c * tileWidth + tileWidth / 2;
                int logicalCenterY = r * tileHeight + tileHeight;
                // Passes the cell's bottom-center pixel; for column 3, row 90 that is (56, 1456).
                spawners[c][r].tick(logicalCenterX, logicalCenterY);
            }
        }

        
    }


   
}
