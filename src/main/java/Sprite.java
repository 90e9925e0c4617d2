/*
 * Reads an animation description from a byte array and draws it with MIDP Graphics. The data is
 * layered: a sequence lists cells through cellStarts and sequenceLengths, each five-byte cell
 * names a group with an offset and flip bits, and each group is a run of four-byte parts pointing
 * to a frame image or a nested group. Drawing descends drawSprite, drawGroup, drawPart and
 * drawFrame, combining flip bits by XOR at each level. Frame images are PNG resources named by
 * zero-padded index and cached in imageCache. readData must run before drawing or any query,
 * because the arrays are null until then.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    private int frameCount;
    private byte[] frameWidths;
    private byte[] frameHeights;
    private byte[] partRecords;
    private byte[] groupSizes;
    private short[] partIndices;
    private byte[] partBounds;
    public byte[] cellData;
    public byte[] sequenceLengths;
    public short[] cellStarts;
    private int currentBank;
    private Image[][] imageCache;
    private String imagePrefix;
    public Image currentImage;
    /**
     * Maps the three-bit orientation to the transform argument of Graphics.drawRegion; index 1, a
     * horizontal flip, becomes 2, the MIDP mirror transform.
     */
    public static int[] regionTransforms = new int[]{0, 2, 1, 3, 5, 7, 4, 6};

    public Sprite(String imagePrefix) {
        this.imagePrefix = imagePrefix;
    }

    /**
     * Reads the sections in a fixed order (frames, parts, groups with their bounds, cells,
     * sequences), each led by a 16-bit little-endian count. Any exception, such as running off the
     * end of truncated data, is printed and leaves the sprite partly filled.
     */
    public void readData(byte[] data, int pos) {
        try {
            // Two leading bytes are skipped, then a four-byte little-endian size is read; bytes
            // 16, 39, 0, 0 read as 10000.
            pos++;
            pos++;
            int totalSize = (data[pos++] & 255)
                    + ((data[pos++] & 255) << 8)
                    + ((data[pos++] & 255) << 16)
                    + ((data[pos++] & 255) << 24);
            this.frameCount = (data[pos++] & 255)
                    + ((data[pos++] & 255) << 8);
            if (this.frameCount > 0) {
                this.frameWidths = new byte[this.frameCount];
                this.frameHeights = new byte[this.frameCount];
                for (int frame = 0; frame < this.frameCount; frame++) {
                    this.frameWidths[frame] = data[pos++];
                    this.frameHeights[frame] = data[pos++];
                }
            }
            int partCount = (data[pos++] & 255)
                    + ((data[pos++] & 255) << 8);
            if (partCount > 0) {
                // Each part record has four bytes: a frame or group index, a signed x offset, a
                // signed y offset and flags whose bit 16 marks a nested group. Three parts copy 12
                // bytes.
                this.partRecords = new byte[partCount <<= 2];
                System.arraycopy(data, pos, this.partRecords, 0, this.partRecords.length);
                pos += this.partRecords.length;
            }
            int groupCount = (data[pos++] & 255)
                    + ((data[pos++] & 255) << 8);
            if (groupCount > 0) {
                this.groupSizes = new byte[groupCount];
                this.partIndices = new short[groupCount];
                for (int g = 0; g < groupCount; g++) {
                    // Each group entry is four bytes: a part count, one skipped byte, then the
                    // 16-bit index of its first part record.
                    this.groupSizes[g] = data[pos++];
                    pos++;
                    this.partIndices[g] = (short) ((data[pos++] & 255)
                            + ((data[pos++] & 255) << 8));
                }
                // Four bounding bytes per group follow; fillFrameBounds later reads them as left,
                // top, width and height.
                int boundCount = groupCount << 2;
                this.partBounds = new byte[boundCount];
                for (int b = 0; b < boundCount; b++) {
                    this.partBounds[b] = data[pos++];
                }
            }
            int cellCount = (data[pos++] & 255)
                    + ((data[pos++] & 255) << 8);
            if (cellCount > 0) {
                // Each cell has five bytes: the low 8 bits of the group index, a type returned by
                // getCellType, x and y offsets, and a byte whose low 4 bits are flip flags and
                // whose top 2 bits are bits 8 and 9 of the group index.
                this.cellData = new byte[cellCount *= 5];
                System.arraycopy(data, pos, this.cellData, 0, this.cellData.length);
                pos += this.cellData.length;
            }
            int seqCount = (data[pos++] & 255)
                    + ((data[pos++] & 255) << 8);
            if (seqCount > 0) {
                this.sequenceLengths = new byte[seqCount];
                this.cellStarts = new short[seqCount];
                for (int s = 0; s < seqCount; s++) {
                    // Each sequence entry is a length byte, a skipped byte and the 16-bit index of
                    // its first cell.
                    this.sequenceLengths[s] = data[pos++];
                    pos++;
                    this.cellStarts[s] = (short) ((data[pos++] & 255)
                            + ((data[pos++] & 255) << 8));
                }
            }
            // With no frames, no image cache is created and nothing is loaded.
            if (this.frameCount <= 0) {
                System.gc();
                return;
            }
            this.imageCache = new Image[1][this.frameCount];
            this.loadImages();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public void loadImages() {
        for (int bank = 0; bank < 1; bank++) {
            for (int frame = 0; frame < this.frameCount; frame++) {
                // Bumps Game.loadProgress every frameCount / 9 frames, so 20 frames give a step of
                // 2 and ten bumps. Below 9 frames the first test fails, which also keeps the
                // modulus from dividing by 0.
                if (this.frameCount >= 9 && frame % (this.frameCount / 9) == 0) {
                    Game.loadProgress++;
                }
                this.imageCache[bank][frame] = this.loadImage(frame);
            }
        }
        System.gc();
    }

    public void drawSprite(Graphics graphics, int sequence, int frame, int x, int y, int flags, int pivotX, int pivotY, int param) {
        // The group index takes the first byte plus the top two bits of the fifth byte as bits 8
        // and 9: byte values 5 and 64 give 5 | 256 = 261.
        int recordOffset = (this.cellStarts[sequence] + frame) * 5;
        int cellIndex = this.cellData[recordOffset] & 255 | (this.cellData[recordOffset + 4] & 192) << 2;
        int centerX = pivotX;
        int centerY = pivotY;
        // The cell offset moves the pivot, in the opposite direction on a flipped axis, and the
        // group is drawn at the position minus the pivot.
        if ((flags & 1) != 0) {
            centerX += this.cellData[recordOffset + 2];
        } else {
            centerX -= this.cellData[recordOffset + 2];
        }
        if ((flags & 2) != 0) {
            centerY += this.cellData[recordOffset + 3];
        } else {
            centerY -= this.cellData[recordOffset + 3];
        }
        // Because & binds tighter than ^, only the cell's low four flag bits are XORed into flags.
        // param travels on as drawFrame's bank, which must be 0 since imageCache has one bank, and
        // the caller's flags become drawFrame's transform.
        this.drawGroup(graphics, cellIndex, x - centerX, y - centerY, flags ^ this.cellData[recordOffset + 4] & 15, centerX, centerY, param, flags);
    }

    public void drawGroup(Graphics graphics, int group, int x, int y, int flags, int pivotX, int pivotY, int param, int rawFlags) {
        int partTotal = this.groupSizes[group] & 255;
        for (int part = 0; part < partTotal; part++) {
            this.drawPart(graphics, group, part, x, y, flags, pivotX, pivotY, param, rawFlags);
        }
    }

    public void drawPart(Graphics graphics, int group, int part, int x, int y, int flags, int pivotX, int pivotY, int param, int rawFlags) {
        int partOffset = (this.partIndices[group] + part) << 2;
        int partFlags = this.partRecords[partOffset + 3] & 255;
        int cell = this.partRecords[partOffset] & 255;
        int partX = x;
        int partY = y;
        if ((flags & 1) != 0) {
            partX -= this.partRecords[partOffset + 1];
        } else {
            partX += this.partRecords[partOffset + 1];
        }
        if ((flags & 2) != 0) {
            partY -= this.partRecords[partOffset + 2];
        } else {
            partY += this.partRecords[partOffset + 2];
        }
        // Flag bit 16 makes the part a nested group, drawn recursively with the combined flips;
        // otherwise the part is a frame image.
        if ((partFlags & 16) != 0) {
            this.drawGroup(graphics, cell, partX, partY, flags ^ partFlags & 15, pivotX, pivotY, param, rawFlags);
        } else {
            // A flipped frame also shifts back by its own width or height, so it extends away from
            // the anchor. Part x 4 and width 10 under a horizontal flip give x - 14.
            if ((flags & 1) != 0) {
                partX -= this.frameWidths[cell] & 255;
            }
            if ((flags & 2) != 0) {
                partY -= this.frameHeights[cell] & 255;
            }
            this.drawFrame(graphics, cell, partX, partY, flags ^ partFlags & 15, param, rawFlags);
        }
    }

    public void drawFrame(Graphics graphics, int frame, int x, int y, int flags, int bank, int transform) {
        this.currentBank = bank;
        int frameW = this.frameWidths[frame] & 255;
        int frameH = this.frameHeights[frame] & 255;
        if (frameW <= 0 || frameH <= 0) {
            return;
        }
        this.currentImage = null;
        if (this.imageCache != null && this.imageCache[this.currentBank] != null) {
            this.currentImage = this.imageCache[this.currentBank][frame];
        }
        // On a cache miss the frame is loaded, and it is stored only if its slot is still empty.
        if (this.currentImage == null) {
            this.currentImage = this.loadImage(frame);
            if (this.imageCache[this.currentBank][frame] == null) {
                this.imageCache[this.currentBank][frame] = this.currentImage;
            }
        }
        int width = this.currentImage.getWidth();
        int height = this.currentImage.getHeight();
        int orient = flags & 7;
        // Transforms 1 to 3 change only orientations 4 to 7. Transform 1 swaps 4 with 7 and 5 with
        // 6 and moves x by width - height. Transform 2 makes the same swap but moves y by height -
        // width. Transform 3 keeps the orientation and moves both. A 16 by 8 image with transform
        // 1 and orient 4 becomes orient 7 at x + 8.
        switch (transform) {
            case 1: {
                switch (orient) {
                    case 4: {
                        orient = 7;
                        x = x - height + width;
                        break;
                    }
                    case 5: {
                        orient = 6;
                        x = x - height + width;
                        break;
                    }
                    case 6: {
                        orient = 5;
                        x = x - height + width;
                        break;
                    }
                    case 7: {
                        orient = 4;
                        x = x - height + width;
                    }
                }
                break;
            }
            case 2: {
                switch (orient) {
                    case 4: {
                        orient = 7;
                        y = y - width + height;
                        break;
                    }
                    case 5: {
                        orient = 6;
                        y = y - width + height;
                        break;
                    }
                    case 6: {
                        orient = 5;
                        y = y - width + height;
                        break;
                    }
                    case 7: {
                        orient = 4;
                        y = y - width + height;
                    }
                }
                break;
            }
            case 3: {
                switch (orient) {
                    case 4: {
                        y = y - width + height;
                        x = x - height + width;
                        break;
                    }
                    case 5: {
                        y = y - width + height;
                        x = x - height + width;
                        break;
                    }
                    case 6: {
                        y = y - width + height;
                        x = x - height + width;
                        break;
                    }
                    case 7: {
                        y = y - width + height;
                        x = x - height + width;
                    }
                }
            }
        }
        int regionTransform = regionTransforms[orient];
        // The whole image is drawn with anchor 0, which MIDP treats as top-left.
        graphics.drawRegion(this.currentImage, 0, 0, width, height, regionTransform, x, y, 0);
    }

    private Image loadImage(int index) {
        // Pads the index to three digits, so 7 gives "007" and 42 gives "042". Indices above 999
        // keep only their last three digits, so 1234 gives "234".
        char[] digits = String.valueOf(index).toCharArray();
        char[] padded = new char[3];
        for (int pos = 0; pos < padded.length; pos++) {
            if (pos < padded.length - digits.length) {
                padded[pos] = '0';
                continue;
            }
            padded[pos] = digits[pos - padded.length + digits.length];
        }
        String name = new String(padded);
        String path = new StringBuffer().append("/").append(this.imagePrefix).append(name).append(".png").toString();
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (IOException e) {
            System.out.println("xx");
            image = Image.createImage(1, 1);
        }
        System.gc();
        return image;
    }

    public int getCellType(int sequence, int frame) {
        return this.cellData[(this.cellStarts[sequence] + frame) * 5 + 1] & 255;
    }

    public int getSequenceLength(int sequence) {
        return this.sequenceLengths[sequence] & 255;
    }

    public int getGroupSize(int group) {
        return this.groupSizes[group] & 255;
    }

    public int getPartX(int group, int part) {
        int partOffset = (this.partIndices[group] + part) << 2;
        return this.partRecords[partOffset + 1];
    }

    public int getPartY(int group, int part) {
        int partOffset = (this.partIndices[group] + part) << 2;
        return this.partRecords[partOffset + 2];
    }

    public int getPartFrame(int group, int part) {
        int partOffset = (this.partIndices[group] + part) << 2;
        return this.partRecords[partOffset] & 255;
    }

    public int getCellIndex(int sequence, int frame) {
        int recordOffset = (this.cellStarts[sequence] + frame) * 5;
        return this.cellData[recordOffset] & 255 | (this.cellData[recordOffset + 4] & 192) << 2;
    }

    public void fillCellBounds(int[] bounds, int sequence, int frame, int baseX, int baseY, int flags, int x, int y) {
        // When Game.checksumMismatch8() returns true, the method returns early and bounds keeps
        // its previous values.
        if (Game.checksumMismatch8()) {
            return;
        }
        int recordOffset = (this.cellStarts[sequence] + frame) * 5;
        int cellIndex = this.cellData[recordOffset] & 255 | (this.cellData[recordOffset + 4] & 192) << 2;
        // Flag bit 32 first applies the cell's offset to x and y, with the sign reversed on a
        // flipped axis.
        if ((flags & 32) != 0) {
            if ((flags & 1) != 0) {
                x += this.cellData[recordOffset + 2];
            } else {
                x -= this.cellData[recordOffset + 2];
            }
            if ((flags & 2) != 0) {
                y += this.cellData[recordOffset + 3];
            } else {
                y -= this.cellData[recordOffset + 3];
            }
        }
        this.fillFrameBounds(bounds, cellIndex, baseX, baseY, flags ^ this.cellData[recordOffset + 4] & 15, x, y);
    }

    /**
     * Reads the four bound bytes of the given group (signed left and top, unsigned width and
     * height) and writes left, top, right and bottom into bounds, which needs at least four slots.
     */
    public void fillFrameBounds(int[] bounds, int frame, int baseX, int baseY, int flags, int x, int y) {
        int boundOffset = frame << 2;
        byte boxLeft = this.partBounds[boundOffset++];
        byte boxTop = this.partBounds[boundOffset++];
        int boxW = this.partBounds[boundOffset++] & 255;
        int boxH = this.partBounds[boundOffset++] & 255;
        int offX = x;
        int offY = y;
        // A flip mirrors the box about baseX: with baseX 100, x 0, left 2 and width 10, the bounds
        // run from 102 to 112 unflipped and from 88 to 98 flipped.
        if ((flags & 1) != 0) {
            offX += boxLeft + boxW;
        } else {
            offX -= boxLeft;
        }
        if ((flags & 2) != 0) {
            offY += boxTop + boxH;
        } else {
            offY -= boxTop;
        }
        bounds[0] = baseX - offX;
        bounds[1] = baseY - offY;
        bounds[2] = bounds[0] + boxW;
        bounds[3] = bounds[1] + boxH;
    }

    public int[] getPartFrames(int sequence, int frame) {
        // Allocates a new array on each call, listing the frame or group index of every part in
        // the cell's group.
        int cell = this.getCellIndex(sequence, frame);
        int count = this.getGroupSize(cell);
        int[] frames = new int[count];
        for (int part = 0; part < count; part++) {
            frames[part] = this.getPartFrame(cell, part);
        }
        return frames;
    }
}
