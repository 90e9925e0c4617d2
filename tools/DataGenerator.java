/*
 * Writes the game's data into one output directory: sprites as .bsprite files with one PNG per
 * frame, and maps as .bin grids with their tile-sheet PNGs. Each Sprite only records looks,
 * sequence settings and boxes through chained calls; write then encodes them as parts, groups,
 * cells and sequences in one binary layout. Order matters within a sprite: all sets every
 * sequence, and later seq calls overwrite the ones they name. map fills ten blocks of 20 by 24
 * cells, stamps walls and spawner ids, and writes three shorts per cell. The static out, set first
 * in main, is used by every file written.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Makes the game's data files: the .bsprite sprites with their placeholder frame images (plain
 * single-colour rectangles, one colour per sprite), the two maps and their tile sheets.
 * Run it from the project's root: java tools/DataGenerator.java src/main/resources
 */
public class DataGenerator {
    /**
     * Set by main before anything is written. save, sheet and Sprite.write all resolve file names
     * against it.
     */
    static File out;

    public static void main(String[] args) throws IOException {
        out = new File(args.length > 0 ? args[0] : "src/main/resources");
        // The boolean result is ignored; if the directory cannot be made, the first file write
        // throws an IOException.
        out.mkdirs();
        play();
        dan1();
        // 85 frames and 46 sequences. Sequence 31 is the hit, at 4 frames, and 32 to 36, 41 and 42
        // are the deaths, at 6 frames; both hold each frame for 2 ticks.
        Sprite bing = soldier("bing", 0x30a030, 85, 46, new int[] {31}, new int[] {32, 33, 34, 35, 36, 41, 42});
        // 83 and 84 are below the 85 frames, so they name 0x0 box frames. The nine firing
        // sequences form three rounds of up, down and left.
        points(bing, new int[] {1, 5, 9, 3, 7, 11, 18, 21, 24}, 83, 84);
        bing.write();
        Sprite ydabing = soldier("ydabing", 0xa040c0, 131, 56, new int[] {12, 37}, new int[] {13, 14, 15, 38, 39, 40, 53});
        points(ydabing, new int[] {4, 7, 10, 29, 32, 35}, 129, 130);
        // A second set of points on other sequences, using box types 119 and 120. The 131 frames
        // cover both sets.
        points(ydabing, new int[] {6, 9, 12, 31, 34, 37}, 119, 120);
        ydabing.write();
        tank();
        bosstank();
        bossren();
        Sprite crate = new Sprite("xiangzi", 0xa06020, 1, 7);
        // The look is anchored at its bottom centre: dx -10 is half of the 20 px width, and dy -20
        // is the full height.
        crate.look(20, 20, -10, -20).all(0, 2, 4);
        crate.write();
        Sprite door = new Sprite("men", 0x909090, 1, 1);
        door.look(32, 16, -16, -16).all(0, 1, 4);
        door.write();
        Sprite loot = new Sprite("diaoluo", 0x20d0d0, 1, 12);
        loot.look(10, 10, -5, -10).all(0, 2, 3);
        loot.write();
        // The two maps differ only in colours and in the fortress spawners.
        map("shiyan100", "ground100", "build100", new int[] {0xc8b070, 0xb8a060}, 0x605848, false);
        map("shiyan10", "ground10", "build10", new int[] {0x8a9098, 0x7a8088}, 0x803020, true);
    }

    /** Sequences of the gunman: screen 0 codes 0 to 101, the gun 102 to 106, 123 and 124, screen 2 107 to 119, effects. */
    static void play() throws IOException {
        Sprite s = new Sprite("play", 0x2060ff, 2, 126);
        // Frames 0 and 1 are the two looks. By default every sequence has 6 frames of look 0, 1
        // tick each.
        s.look(20, 40, -10, -40).look(24, 24, -12, -24).all(0, 6, 1);
        s.seq(0, 6, 2, 109, 111, 115, 117, 118);
        // These three use the 24x24 look instead.
        s.seq(1, 6, 1, 121, 122, 125);
        s.write();
    }

    /** Shots, muzzle flashes, explosions and the placed barrel. */
    static void dan1() throws IOException {
        Sprite s = new Sprite("dan1", 0xffe040, 3, 73);
        s.look(6, 6, -3, -3).look(16, 16, -8, -8).look(16, 24, -8, -24).all(0, 2, 1);
        // Overrides the defaults from all: these sequences use the 16x16 look for 4 frames.
        s.seq(1, 4, 1, 27, 40, 41, 42, 43, 44, 45, 51, 52, 69, 72);
        s.seq(2, 2, 3, 23, 24, 32);
        s.write();
    }

    /** A soldier sprite: every sequence 4 frames, hit and death sequences held longer. */
    static Sprite soldier(String name, int color, int frames, int sequences, int[] hit, int[] death) {
        Sprite s = new Sprite(name, color, frames, sequences);
        // dx -8 is half the width and dy -32 the full height, so the origin sits at the soldier's
        // feet.
        s.look(16, 32, -8, -32).all(0, 4, 1);
        s.seq(0, 4, 2, hit);
        s.seq(0, 6, 2, death);
        return s;
    }

    /** Muzzle and flash points on frame 1 of firing sequences, up, down and left in turn (right is left mirrored). */
    static void points(Sprite s, int[] fire, int shot, int flash) {
        // Offsets for up, down and left. Up (2, -34) is 2 px above the 32 px look's top edge, and
        // down (2, 0) is at the feet.
        int[][] muzzle = {{2, -34}, {2, 0}, {-10, -20}};
        for (int i = 0; i < fire.length; i++) {
            // i % 3 picks the direction, so a fire array must list its sequences in up, down, left
            // order.
            s.box(fire[i], 1, shot, muzzle[i % 3][0], muzzle[i % 3][1]);
            s.box(fire[i], 1, flash, muzzle[i % 3][0], muzzle[i % 3][1]);
        }
    }

    /** Tanks of types 2 to 9: upright and sideways bodies, a hit flash, 18-frame bursts, wrecks. */
    static void tank() throws IOException {
        Sprite s = new Sprite("tank", 0x556b2f, 76, 115);
        // Look 0 is the upright body, 48x80 and centred; look 1 is the sideways body, 80x40; look
        // 2 is a small 24x24 piece.
        s.look(48, 80, -24, -40).look(80, 40, -40, -20).look(24, 24, -12, -12).all(0, 4, 1);
        int[] sideways = {12, 13, 14, 15, 16, 17, 18, 19, 20, 22, 23, 37, 38, 39, 40, 41, 42, 43, 44, 45, 47, 48,
            62, 63, 64, 65, 66, 67, 68, 69, 70, 84, 85, 86, 94, 95, 96, 100, 101, 102, 106, 107, 108};
        s.seq(1, 4, 1, sideways);
        s.seq(2, 6, 1, 9, 21, 34, 46, 59, 71, 72, 73, 81, 87);
        // Later seq calls overwrite earlier ones, so 85, listed as sideways above, becomes an
        // 18-frame burst here.
        s.seq(0, 18, 1, 79, 109, 110, 111);
        s.seq(1, 18, 1, 85, 112, 113, 114);
        s.seq(0, 4, 2, 10, 11);
        s.seq(1, 4, 2, 22, 23);
        s.seq(0, 2, 4, 24, 90);
        int[] down = {1, 4, 7, 26, 29, 32, 51, 54, 57, 79};
        int[] side = {13, 16, 19, 38, 41, 44, 63, 66, 69, 85};
        for (int i = 0; i < down.length; i++) {
            // 42 px lies just past the upright body's half height of 40. The sideways offset of
            // -42 is likewise just past its half width of 40.
            s.box(down[i], 1, 74, 0, 42).box(down[i], 1, 75, 0, 42);
            s.box(side[i], 1, 74, -42, 0).box(side[i], 1, 75, -42, 0);
        }
        // Hit sequences get a type-75 point at the centre on frame 0.
        s.box(10, 0, 75, 0, 0).box(11, 0, 75, 0, 0).box(22, 0, 75, 0, 0).box(23, 0, 75, 0, 0);
        s.write();
    }

    static void bosstank() throws IOException {
        Sprite s = new Sprite("bosstank", 0x404040, 48, 13);
        // With dy -48 and a height of 112 the look spans from -48 to +64, so the shots at +60
        // start 4 px above its lower edge.
        s.look(84, 112, -42, -48).all(0, 6, 1);
        int[] fire = {1, 2, 10, 12};
        for (int i = 0; i < fire.length; i++) {
            s.box(fire[i], 1, 46, 0, 60).box(fire[i], 1, 47, 0, 60);
        }
        s.write();
    }

    /** The commander: the sweep (28), the walk (6 to 14) and the aimed burst (22) carry shots. */
    static void bossren() throws IOException {
        Sprite s = new Sprite("bossren", 0xd02020, 65, 29);
        s.look(28, 40, -14, -40).look(16, 16, -8, -8).all(0, 4, 1);
        s.seq(1, 4, 1, 27);
        s.seq(0, 6, 1, 22, 28);
        s.seq(0, 4, 2, 23, 24);
        s.seq(0, 6, 2, 25);
        // Pairs of sequence and frame. Sequence 28 has 6 frames (set above), so every frame of the
        // sweep fires.
        int[][] firing = {{28, 0}, {28, 1}, {28, 2}, {28, 3}, {28, 4}, {28, 5}, {22, 1}, {22, 4}, {6, 1}, {7, 1},
            {8, 1}, {9, 1}, {10, 1}, {11, 1}, {12, 1}, {13, 1}, {14, 1}};
        for (int i = 0; i < firing.length; i++) {
            // Each point carries three box types, 62 to 64, all at the same offset.
            for (int type = 62; type <= 64; type++) {
                s.box(firing[i][0], firing[i][1], type, 0, -8);
            }
        }
        s.write();
    }

    /**
     * Ten blocks of 20 rows by 24 columns; the map is block 8 or 9 at the top, three of 2 to 7,
     * and block 0 at the bottom. Columns 0 to 4 and 18 to 23 are wall, and so are the top two rows
     * of blocks 8 and 9, which end the map just above the goal line; cells hold spawner ids, placed
     * walls (-1) and door spawners set in the walls (-7, -20, -21, -44).
     */
    static void map(String name, String groundName, String buildName, int[] ground, int wall, boolean fortress)
            throws IOException {
        int[][][] blocks = new int[10][][];
        for (int b = 0; b < 10; b++) {
            // Blocks are indexed by row and then column: 20 rows by 24 columns.
            blocks[b] = new int[20][24];
            for (int c = 0; c < 24; c++) {
                for (int r = 0; r < 20; r++) {
                    // Five wall columns on the left and six on the right leave columns 5 to 17,
                    // thirteen in all, open.
                    blocks[b][r][c] = c <= 4 || c >= 18 ? -1 : 0;
                }
            }
        }
        // put takes the row first, then the column.
        put(blocks[0], 4, 11, 3);
        put(blocks[0], 2, 8, 4);
        wall(blocks[0], 9, 7);
        put(blocks[2], 3, 7, 4);
        put(blocks[2], 3, 15, 4);
        put(blocks[2], 10, 11, 90);
        wall(blocks[2], 14, 14);
        // Column 4 is wall, so this door spawner sits inside the left wall. Column 18 further down
        // sits in the right wall.
        put(blocks[3], 8, 4, -7);
        put(blocks[3], 2, 10, 8);
        put(blocks[3], 14, 13, 5);
        put(blocks[4], 2, 11, 17);
        put(blocks[4], 12, 8, 90);
        wall(blocks[4], 8, 13);
        put(blocks[5], 4, 9, 12);
        put(blocks[5], 12, 14, 6);
        put(blocks[5], 10, 18, -20);
        put(blocks[6], 3, 10, 41);
        put(blocks[6], 10, 7, 45);
        put(blocks[6], 15, 14, 49);
        put(blocks[7], 5, 11, 11);
        put(blocks[7], 9, 8, 36);
        put(blocks[7], 13, 15, 42);
        for (int b = 8; b <= 9; b++) {
            for (int c = 5; c < 18; c++) {
                // The top two rows of blocks 8 and 9 are walled across the open columns 5 to 17.
                put(blocks[b], 0, c, -1);
                put(blocks[b], 1, c, -1);
            }
            put(blocks[b], 6, 11, 23);
            // The one spawner that differs between the two top blocks: column 7 in block 8, column
            // 15 in block 9.
            put(blocks[b], 12, b == 8 ? 7 : 15, 25);
            put(blocks[b], 16, 9, 4);
            put(blocks[b], 16, 14, 4);
        }
        if (fortress) {
            put(blocks[2], 6, 11, 13);
            put(blocks[3], 6, 18, -44);
            put(blocks[4], 16, 14, 19);
            put(blocks[5], 16, 4, -21);
            put(blocks[6], 7, 12, 50);
            put(blocks[7], 2, 9, 33);
            put(blocks[9], 10, 11, 26);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        // DataOutputStream writes big-endian shorts, unlike the little-endian short16 used for
        // sprites.
        data.writeShort(blocks.length);
        for (int b = 0; b < blocks.length; b++) {
            data.writeShort(20);
            data.writeShort(24);
            for (int r = 0; r < 20; r++) {
                for (int c = 0; c < 24; c++) {
                    int type = blocks[b][r][c];
                    // Alternates ground tiles 0 and 1 in 2x2 squares. Cell (0,0) gets 0, cell
                    // (0,2) gets (0+1)%2 = 1, and cell (2,2) gets (1+1)%2 = 0.
                    data.writeShort((r / 2 + c / 2) % 2);
                    // 0 for walls and wall doors, whose types are negative, and -1 for every other
                    // cell. The third short stores the type itself, 0 for plain floor.
                    data.writeShort(type < 0 ? 0 : -1);
                    data.writeShort(type);
                }
            }
        }
        save(name + ".bin", bytes.toByteArray());
        sheet(groundName, ground);
        // With one colour, all 11 tiles of the build sheet take the wall colour.
        sheet(buildName, new int[] {wall});
    }

    static void put(int[][] block, int row, int column, int type) {
        block[row][column] = type;
    }

    /** A 2 by 2 wall. */
    static void wall(int[][] block, int row, int column) {
        for (int r = row; r < row + 2; r++) {
            for (int c = column; c < column + 2; c++) {
                // The caller must keep row + 1 below 20 and column + 1 below 24, or the array
                // access throws.
                block[r][c] = -1;
            }
        }
    }

    /** A sheet of 11 tiles of 16x16; tile i has colour i of the list, the last colour repeating. */
    static void sheet(String name, int[] colors) throws IOException {
        // 176 px is 11 tiles of 16 px.
        BufferedImage image = new BufferedImage(176, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 176; x++) {
            for (int y = 0; y < 16; y++) {
                // Math.min clamps the index: with two colours, tiles 1 to 10 all take colour 1.
                image.setRGB(x, y, colors[Math.min(x / 16, colors.length - 1)]);
            }
        }
        ImageIO.write(image, "png", new File(out, name + ".png"));
    }

    static void save(String name, byte[] data) throws IOException {
        FileOutputStream file = new FileOutputStream(new File(out, name));
        file.write(data);
        file.close();
    }

    /**
     * A sprite in Sprite.readData's format. Frames below the number of looks are the looks'
     * rectangles; the others are 0x0 frames whose index is a box type (a muzzle or flash point).
     * Every cell's group holds its look's part, plus one part per box on that cell.
     */
    static class Sprite {
        String name;
        int color;
        int frameCount;
        /**
         * Each look is {width, height, dx, dy}. Its index is both its part frame and the frame
         * whose size the frame table records.
         */
        List<int[]> looks = new ArrayList<int[]>();
        int[] seqLook;
        int[] seqFrames;
        int[] seqTicks;
        /**
         * Each box is {sequence, frame, type, dx, dy}, kept until write places it in a cell.
         */
        List<int[]> boxes = new ArrayList<int[]>();

        Sprite(String name, int color, int frameCount, int sequences) {
            this.name = name;
            this.color = color;
            this.frameCount = frameCount;
            seqLook = new int[sequences];
            seqFrames = new int[sequences];
            seqTicks = new int[sequences];
        }

        Sprite look(int width, int height, int dx, int dy) {
            looks.add(new int[] {width, height, dx, dy});
            return this;
        }

        /**
         * Overwrites every sequence, so call it before any seq whose settings must win.
         */
        Sprite all(int look, int frames, int ticks) {
            for (int s = 0; s < seqLook.length; s++) {
                seq(look, frames, ticks, s);
            }
            return this;
        }

        /**
         * A sequence index at or above the count given to the constructor throws
         * ArrayIndexOutOfBoundsException.
         */
        Sprite seq(int look, int frames, int ticks, int... sequences) {
            for (int s : sequences) {
                seqLook[s] = look;
                seqFrames[s] = frames;
                seqTicks[s] = ticks;
            }
            return this;
        }

        /**
         * A box whose frame is not below its sequence's frame count matches no cell in write and
         * is left out.
         */
        Sprite box(int sequence, int frame, int type, int dx, int dy) {
            boxes.add(new int[] {sequence, frame, type, dx, dy});
            return this;
        }

        void write() throws IOException {
            List<int[]> parts = new ArrayList<int[]>();
            List<int[]> groups = new ArrayList<int[]>();
            // Group i is made of look i alone, so cells without boxes can point straight at their
            // look's group.
            for (int i = 0; i < looks.size(); i++) {
                int[] look = looks.get(i);
                parts.add(new int[] {i, look[2], look[3], 0});
                groups.add(new int[] {1, i, i});
            }
            ByteArrayOutputStream cells = new ByteArrayOutputStream();
            ByteArrayOutputStream sequences = new ByteArrayOutputStream();
            int cellCount = 0;
            for (int s = 0; s < seqLook.length; s++) {
                sequences.write(seqFrames[s]);
                sequences.write(0);
                // A sequence record is its frame count, a zero, and the index of its first cell as
                // two little-endian bytes.
                sequences.write(cellCount & 255);
                sequences.write(cellCount >> 8);
                for (int f = 0; f < seqFrames[s]; f++) {
                    int group = seqLook[s];
                    List<int[]> here = new ArrayList<int[]>();
                    for (int[] box : boxes) {
                        if (box[0] == s && box[1] == f) {
                            here.add(box);
                        }
                    }
                    if (!here.isEmpty()) {
                        // A cell with boxes gets its own group: the look's part followed by one
                        // part per box, with the box type used as the frame index.
                        group = groups.size();
                        groups.add(new int[] {here.size() + 1, parts.size(), seqLook[s]});
                        int[] look = looks.get(seqLook[s]);
                        parts.add(new int[] {seqLook[s], look[2], look[3], 0});
                        for (int[] box : here) {
                            parts.add(new int[] {box[2], box[3], box[4], 0});
                        }
                    }
                    cells.write(group & 255);
                    cells.write(seqTicks[s]);
                    cells.write(0);
                    cells.write(0);
                    // Bits 8 and up of the group index go to the top two bits. For group 300 the
                    // bytes are 44 and then 1 << 6 = 64, so indices fit only below 1024.
                    cells.write((group >> 8) << 6);
                    cellCount++;
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            short16(body, frameCount);
            for (int f = 0; f < frameCount; f++) {
                // Sizes are single bytes. Box frames are recorded as 0x0.
                body.write(f < looks.size() ? looks.get(f)[0] : 0);
                body.write(f < looks.size() ? looks.get(f)[1] : 0);
            }
            short16(body, parts.size());
            for (int[] part : parts) {
                for (int i = 0; i < 4; i++) {
                    // & 255 stores a negative offset as a two's-complement byte: -40 becomes 216.
                    body.write(part[i] & 255);
                }
            }
            short16(body, groups.size());
            for (int[] group : groups) {
                body.write(group[0]);
                body.write(0);
                short16(body, group[1]);
            }
            // A second table follows the group records, giving each group's bounds from its look
            // as dx, dy, width and height.
            for (int[] group : groups) {
                int[] look = looks.get(group[2]);
                body.write(look[2] & 255);
                body.write(look[3] & 255);
                body.write(look[0]);
                body.write(look[1]);
            }
            short16(body, cellCount);
            body.write(cells.toByteArray());
            short16(body, seqLook.length);
            body.write(sequences.toByteArray());
            // The length counts the 6-byte header itself: two bytes, then the total as 4
            // little-endian bytes.
            int total = body.size() + 6;
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            file.write(1);
            file.write(0);
            for (int i = 0; i < 4; i++) {
                file.write(total >> (8 * i) & 255);
            }
            file.write(body.toByteArray());
            save(name + ".bsprite", file.toByteArray());
            for (int f = 0; f < frameCount; f++) {
                // Box frames get 1x1 images because a BufferedImage needs a positive size.
                int width = f < looks.size() ? looks.get(f)[0] : 1;
                int height = f < looks.size() ? looks.get(f)[1] : 1;
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        image.setRGB(x, y, color);
                    }
                }
                // The frame number is padded to three digits: frame 5 of "play" becomes
                // play005.png.
                ImageIO.write(image, "png", new File(out, name + String.format("%03d", f) + ".png"));
            }
        }

        static void short16(ByteArrayOutputStream stream, int value) {
            // Low byte first. Bits above 16 are dropped.
            stream.write(value & 255);
            stream.write(value >> 8 & 255);
        }
    }
}
