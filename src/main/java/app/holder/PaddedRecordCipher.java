/*
 * Implements block-cipher record protection with a MAC and padding, and also holds
 * layout-measurement and dependency-graph routines that reuse the same Object fields under
 * different casts. The constructor derives one key block from the owning context, slices it into
 * two MAC states, two cipher key slices and, when records carry no IV, two initial IVs, then
 * initialises both cipher pairs. encrypt builds IV, data, MAC and padding and encrypts block by
 * block, placing the MAC before or after encryption by explicitNonce; decrypt reverses this and
 * checks padding and MAC with filler work sized by the padding and plaintext lengths. The layout
 * methods classify and measure children, build run lists, group linked runs and compute a wrap
 * size.
 */
package app.holder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import app.render.ConstraintHelper;
import ciphers.CipherPair;
import crypto.ByteSlice;
import crypto.WrappedBytes;
import layout.LayoutChild;
import layout.LayoutContext;
import layout.LayoutFlow;
import layout.LayoutHost;
import layout.SlotBox;
import layoutgraph.LayoutDependency;
import layoutgraph.LayoutField;
import layoutgraph.LayoutFlowNode;
import layoutgraph.LayoutGroup;
import layoutgraph.LayoutHostNode;
import layoutgraph.LayoutMeasure;
import layoutgraph.LayoutNode;
import layoutgraph.LayoutNodeData;
import layoutgraph.LayoutRoot;
import layoutgraph.LayoutRow;
import layoutgraph.LayoutSlotRef;
import numeric.Sizes;
import primitives.BlockCipherSpec;
import primitives.ByteDigest;
import primitives.FrameHeader;
import util.FixedMath;

public final class PaddedRecordCipher implements RecordCipher {
    /**
     * Every field is typed Object and cast at each use; the cipher methods and the layout methods
     * put different kinds of object in the same field, e.g. owner is a TlsContext in encrypt but a
     * LayoutContext in addToGroup and buildGraph.
     */
    public Object owner;
    /**
     * In the cipher path a 256-byte buffer of random bytes used as filler in decrypt; buildGraph
     * instead casts it to the root LayoutContext.
     */
    public Object scratch;
    /**
     * True when each record carries its own IV in its first block; set by the constructor, and
     * reset to false by buildGraph.
     */
    public boolean explicitIv;
    /**
     * When true the MAC covers the ciphertext and follows it in the record; when false the MAC is
     * computed on the plaintext and encrypted with it.
     */
    public boolean explicitNonce;
    /**
     * MAC state for outgoing records in encrypt; a LayoutMeasure in measure.
     */
    public Object macCipher;
    /**
     * MAC state for incoming records in decrypt; the group list in buildGraph and computeWrap.
     */
    public Object readerState;
    /**
     * Encrypting CipherPair in encrypt; the run list rebuilt by buildGraph.
     */
    public Object cipherPair;
    /**
     * Decrypting CipherPair in decrypt; the ConstraintHelper that measure delegates to.
     */
    public Object sealer;

    /**
     * Derives one key block of totalKeyBytes from config and slices it in a fixed order: macRead's
     * key bytes, macWrite's key bytes, two macDigest-byte slices, then, only without explicit IVs,
     * one block per direction. Example: key lengths 20 and 20, macDigest 16, block size 16, no
     * explicit IV: 20+20+16+16+16+16 = 104 bytes, with slices starting at 0, 20, 40, 56, 72 and
     * 88.
     */
    public PaddedRecordCipher(IntTable config, CipherPair encryptPair, CipherPair decryptPair, FrameHeader macRead, FrameHeader macWrite, int macDigest) throws IOException {
        BlockCipherSpec blockRead = (BlockCipherSpec) encryptPair.cipher;
        BlockCipherSpec blockWrite = (BlockCipherSpec) decryptPair.cipher;
        this.owner = config;
        TlsContext tlsContext = (TlsContext) config;
        // Filled once with entropy here and reused by every decrypt call as filler for the
        // padding-independent loops.
        byte[] scratchBuffer = new byte[256];
        this.scratch = scratchBuffer;
        tlsContext.entropySource.fill(scratchBuffer);
        byte[] keyBlock = PadUtil.defaultBytes;
        KeyMaterial writeKey = tlsContext.readKey;
        // explicitIv is true when the context's readKey, normalised, is not before
        // KeyMaterial.explicitIvLevel; it decides whether IV bytes come from the key block or from
        // each record.
        boolean hasMac = KeyMaterial.explicitIvLevel.notAfter(writeKey.normalized());
        this.explicitIv = hasMac;
        this.explicitNonce = tlsContext.settings.explicitNonce;
        int totalKeyBytes = (macDigest * 2) + macRead.keyLength() + macWrite.keyLength();
        // Block-sized IV material is derived only when records carry no IV of their own.
        if (!this.explicitIv) {
            totalKeyBytes += blockRead.blockSize() + blockWrite.blockSize();
        }
        byte[] blob = PadUtil.deriveKeyBlock(config, totalKeyBytes);
        FrameState macReadEntry = new FrameState(config, macRead, blob, 0, macRead.keyLength());
        int offset = 0 + macRead.keyLength();
        FrameState macWriteEntry = new FrameState(config, macWrite, blob, offset, macWrite.keyLength());
        int offset2 = offset + macWrite.keyLength();
        ByteSlice macReadKey = new ByteSlice(blob, offset2, macDigest);
        int offset3 = offset2 + macDigest;
        ByteSlice macWriteKey = new ByteSlice(blob, offset3, macDigest);
        int offset4 = offset3 + macDigest;
        byte[] readCipherKey = null;
        byte[] writeCipherKey = null;
        // With explicit IVs the initial arrays are zero-filled placeholders of block size; encrypt
        // and decrypt reinitialise the ciphers with each record's IV before use.
        if (this.explicitIv) {
            readCipherKey = new byte[blockRead.blockSize()];
            writeCipherKey = new byte[blockWrite.blockSize()];
        } else {
            readCipherKey = FixedMath.copyOfRange(blob, offset4, offset4 + blockRead.blockSize());
            int offset5 = offset4 + blockRead.blockSize();
            writeCipherKey = FixedMath.copyOfRange(blob, offset5, offset5 + blockWrite.blockSize());
            offset4 = offset5 + blockWrite.blockSize();
        }
        // Checks that the slices consumed exactly the derived block; a mismatch fails with Decoder
        // code 80 before any cipher is initialised.
        if (offset4 != totalKeyBytes) {
            throw new Decoder((short) 80, null);
        }
        // The first MAC state is used for outgoing records and the second for incoming ones,
        // matching encryptPair and decryptPair.
        this.macCipher = macReadEntry;
        this.readerState = macWriteEntry;
        this.cipherPair = encryptPair;
        this.sealer = decryptPair;
        WrappedBytes boundReadKey = new WrappedBytes(macReadKey, readCipherKey, readCipherKey.length);
        WrappedBytes boundWriteKey = new WrappedBytes(macWriteKey, writeCipherKey, writeCipherKey.length);
        // The first slice pair initialises encryptPair for encryption and the second decryptPair
        // for decryption; this must happen before encrypt or decrypt run.
        encryptPair.init(true, boundReadKey);
        decryptPair.init(false, boundWriteKey);
    }

    /**
     * Builds IV (if explicit), data, MAC (if inside) and padding in a new buffer, encrypts it in
     * place block by block and, with explicitNonce, appends a MAC over IV and ciphertext. offset
     * and length select the plaintext within record, which is only read.
     */
    @Override
    public byte[] encrypt(long seqNum, short recordType, byte[] record, int offset, int length) throws IOException {
        CipherPair encryptor = (CipherPair) this.cipherPair;
        int blockSize = ((BlockCipherSpec) encryptor.cipher).blockSize();
        int macLength = ((FrameState) this.macCipher).macLength;
        SecureContext context = (SecureContext) this.owner;
        KeyMaterial writeKey = ((TlsContext) context).readKey;
        // ptrail is what precedes the padding inside the encrypted part: the data alone when the
        // MAC goes after encryption, else data plus MAC.
        int ptrail = this.explicitNonce ? length : length + macLength;
        // Chooses pad so that ptrail plus pad bytes plus the length byte fills whole blocks.
        // Example: block 16, length 20, MAC 20 gives ptrail 40, 40 % 16 = 8, pad 7, and 40+7+1 =
        // 48.
        int pad = (blockSize - 1) - (ptrail % blockSize);
        // Random extra padding is added only when explicitNonce is set or minimalPadding is off,
        // and never for legacy or datagram key material.
        if ((this.explicitNonce || !((TlsContext) context).settings.minimalPadding) && !writeKey.isLegacy() && !writeKey.isDatagram()) {
            // limit is the number of extra whole blocks that keep pad at most 255, so it still
            // fits in one byte; pad 7 with block 16 gives (255-7)/16 = 15.
            int limit = (255 - pad) / blockSize;
            // Counts trailing zero bits of a random int (32 for zero), so each further extra block
            // is half as likely. Example: 12 is binary 1100, giving 2 zero bits and pad 7 + 2*16 =
            // 39.
            int max = ((TlsContext) context).random.nextInt();
            int zbits = 0;
            if (max == 0) {
                zbits = 32;
            } else {
                while ((max & 1) == 0) {
                    zbits++;
                    max >>= 1;
                }
            }
            pad += blockSize * Math.min(zbits, limit);
        }
        // The output must hold data, MAC, pad bytes and the length byte, plus a leading block when
        // the IV travels with the record.
        int totalLength = Sizes.total(length, macLength, pad, 1);
        if (this.explicitIv) {
            totalLength += blockSize;
        }
        byte[] record2 = new byte[totalLength];
        int dOff = 0;
        // A fresh IV per record is drawn from the entropy source, loaded into the encryptor and
        // written in the clear; encryption then starts after it at dOff.
        if (this.explicitIv) {
            byte[] iv = new byte[blockSize];
            TlsContext tAct = (TlsContext) context;
            tAct.entropySource.fill(iv);
            WrappedBytes params = new WrappedBytes(null, iv, blockSize);
            encryptor.init(true, params);
            System.arraycopy(iv, 0, record2, 0, blockSize);
            dOff = 0 + blockSize;
        }
        System.arraycopy(record, offset, record2, dOff, length);
        int dOff2 = dOff + length;
        // MAC computed over the plaintext from the caller's array and placed right after the data,
        // so it is encrypted with it.
        if (!this.explicitNonce) {
            byte[] hmac = ((FrameState) this.macCipher).calculate(seqNum, recordType, record, offset, length);
            System.arraycopy(hmac, 0, record2, dOff2, hmac.length);
            dOff2 += hmac.length;
        }
        // Writes pad + 1 bytes each holding pad, the last serving as the length byte; pad 7 writes
        // eight bytes of 7.
        for (int i = 0; i <= pad; i++) {
            record2[dOff2] = (byte) pad;
            dOff2++;
        }
        int blockOffset = dOff;
        int nextOffset = dOff + blockSize;
        // Encrypts in place from dOff up to the end of the padding; the padding rule above makes
        // this span whole blocks.
        while (blockOffset < dOff2) {
            encryptor.processBlock(blockOffset, blockOffset, record2, record2);
            blockOffset = nextOffset;
            nextOffset += blockSize;
        }
        // This MAC covers record2 from index 0, so an explicit IV is included, and it is appended
        // after the ciphertext without being encrypted.
        if (this.explicitNonce) {
            byte[] hmac2 = ((FrameState) this.macCipher).calculate(seqNum, recordType, record2, 0, dOff2);
            System.arraycopy(hmac2, 0, record2, dOff2, hmac2.length);
        }
        return record2;
    }

    /**
     * Checks length, optionally a MAC over the ciphertext, decrypts record in place, then checks
     * padding and, when the MAC is inside, the MAC; any padding or MAC failure gives Decoder code
     * 20. record is modified, and the plaintext is returned as a new array.
     */
    @Override
    public byte[] decrypt(long seqNum, short recordType, byte[] record, int length) throws IOException {
        byte[] scratchBuffer = (byte[]) this.scratch;
        boolean useExplicitIv = this.explicitIv;
        CipherPair decryptor = (CipherPair) this.sealer;
        int blockSize = ((BlockCipherSpec) decryptor.cipher).blockSize();
        FrameState readMac = (FrameState) this.readerState;
        int macLength = readMac.macLength;
        int macBlockLength = readMac.blockLength;
        boolean macAfterCipher = this.explicitNonce;
        int minLength;
        // Smallest legal body: one block plus a trailing MAC, or else room for the MAC and one pad
        // byte but never under a block. Example: block 16, MAC 20 inside gives max(16, 21) = 21,
        // and 37 with an explicit IV.
        if (macAfterCipher) {
            minLength = blockSize + macLength;
        } else {
            minLength = Math.max(blockSize, macLength + 1);
        }
        // Too short fails with code 50 and a length that is not whole blocks with code 21, both
        // before any MAC or decryption work.
        if (length < (useExplicitIv ? minLength + blockSize : minLength)) {
            throw new Decoder((short) 50, null);
        }
        int cipherLength;
        if (macAfterCipher) {
            cipherLength = length - macLength;
        } else {
            cipherLength = length;
        }
        if (cipherLength % blockSize != 0) {
            throw new Decoder((short) 21, null);
        }
        int dataStart = 0;
        // With the MAC after the cipher, it is checked over everything before it, IV included,
        // before decryption, so a bad record is rejected without touching the padding.
        if (macAfterCipher) {
            byte[] receivedMac = FixedMath.copyOfRange(record, length - macLength, length);
            if (!FixedMath.constantTimeEquals(((FrameState) this.readerState).calculate(seqNum, recordType, record, 0, length - macLength), receivedMac)) {
                throw new Decoder((short) 20, null);
            }
        }
        // The record's first block is the IV: the decryptor is reset with it and only the blocks
        // after it are decrypted.
        if (useExplicitIv) {
            decryptor.init(false, new WrappedBytes(null, record, blockSize));
            cipherLength -= blockSize;
            dataStart = blockSize;
        }
        for (int pos = 0; pos < cipherLength; pos += blockSize) {
            int blockStart = dataStart + pos;
            decryptor.processBlock(blockStart, blockStart, record, record);
        }
        int macReserve = macAfterCipher ? 0 : macLength;
        int end = dataStart + cipherLength;
        // padLength counts the length byte too, so a last byte of 7 means 8 bytes to strip.
        byte lastByte = record[end - 1];
        int padLength = (lastByte & 0xff) + 1;
        int checked;
        byte difference;
        // Padding is scanned only if it fits with the MAC inside the ciphertext and, when
        // PadUtil.isSsl holds for the owner, is no longer than a block; otherwise padLength is 0,
        // which marks the record bad without an early exit.
        if ((!PadUtil.isSsl((IntTable) this.owner) || padLength <= blockSize) && macReserve + padLength <= cipherLength) {
            int pos = end - padLength;
            difference = 0;
            // Every padding byte, the length byte included, is compared with lastByte and
            // mismatches ORed into difference; a nonzero difference zeroes padLength, and checked
            // keeps the count scanned.
            while (true) {
                int next = pos + 1;
                difference = (byte) (record[pos] ^ lastByte | difference);
                if (next >= end) {
                    checked = padLength;
                    if (difference != 0) {
                        padLength = 0;
                    }
                    break;
                }
                pos = next;
            }
        } else {
            checked = 0;
            padLength = 0;
            difference = 0;
        }
        // Go over the rest of the scratch buffer so the work does not depend on the padding length
        for (; checked < 256; checked++) {
            difference = (byte) (scratchBuffer[checked] ^ lastByte | difference);
        }
        // Storing difference into scratchBuffer[0] gives the filler loop a lasting effect; because
        // the buffer is shared across calls, its bytes change from call to call.
        scratchBuffer[0] ^= difference;
        boolean badRecord;
        // Bad padding does not throw yet; the MAC step still runs so both failures end at the same
        // throw.
        if (padLength == 0) {
            badRecord = true;
        } else {
            badRecord = false;
        }
        // With padLength 0 after a bad pad, the MAC below is computed over a span that includes
        // the pad bytes.
        int plainLength = cipherLength - padLength;
        if (!macAfterCipher) {
            plainLength -= macLength;
            int macStart = dataStart + plainLength;
            byte[] receivedMac = FixedMath.copyOfRange(record, macStart, macStart + macLength);
            int maxPlainLength = cipherLength - macLength;
            ByteDigest digest = (ByteDigest) readMac.mac;
            byte[] computedMac = readMac.calculate(seqNum, recordType, record, dataStart, plainLength);
            int headerLength;
            // The MAC header length is 11 bytes when PadUtil.isSsl holds for the MAC's context,
            // else 13; it feeds the block count below.
            if (PadUtil.isSsl((IntTable) readMac.context)) {
                headerLength = 11;
            } else {
                headerLength = 13;
            }
            int fullLength = headerLength + maxPlainLength;
            int overhead = readMac.digestOverhead;
            // extraBlocks is how many more digest blocks a maximum-length plaintext would have
            // needed. Example: header 13, maxPlainLength 100, plainLength 40, overhead 9, block
            // 64: (113+9)/64 = 1 minus (13+40+9)/64 = 0 gives one extra filler block.
            int extraBlocks = (fullLength + overhead) / macBlockLength - (headerLength + plainLength + overhead) / macBlockLength;
            // Extra digest blocks keep the MAC timing independent of the padding length
            while (--extraBlocks >= 0) {
                digest.update(scratchBuffer, 0, macBlockLength);
            }
            // One more byte goes in, then reset discards all filler input so the next MAC does not
            // include it.
            digest.updateByte(scratchBuffer[0]);
            digest.reset();
            // ORed into badRecord, so a padding failure and a MAC failure reach the same
            // exception.
            badRecord |= !FixedMath.constantTimeEquals(computedMac, receivedMac);
        }
        if (badRecord) {
            throw new Decoder((short) 20, null);
        }
        // Returns a copy of the plaintext only, without IV, MAC or padding.
        return FixedMath.copyOfRange(record, dataStart, dataStart + plainLength);
    }

    /**
     * Passes modes and sizes to the ConstraintHelper held in sealer through the LayoutMeasure in
     * macCipher, then copies the measured width, height and baseline onto the child.
     */
    public void measure(int wmode, int wsize, int hmode, int hsize, LayoutChild c) {
        LayoutMeasure d = (LayoutMeasure) this.macCipher;
        d.horizontalMode = wmode;
        d.verticalMode = hmode;
        d.horizontalSize = wsize;
        d.verticalSize = hsize;
        ((ConstraintHelper) this.sealer).measure(c, d);
        c.setWidth(d.measuredWidth);
        c.setHeight(d.measuredHeight);
        // The second assignment replaces the first: hasBaseline ends true only when the measured
        // baseline is positive, and baselineDistance takes that value in either case.
        c.hasBaseline = d.measuredHasBaseline;
        c.hasBaseline = (c.baselineDistance = d.measuredBaseline) > 0;
    }

    /**
     * Depth-first walk that puts each run reachable from root's run through dependents and targets
     * into one group; a run already assigned a group, or one of the owner's own two runs, stops
     * the walk, which also keeps cycles from recursing forever. With a null parent a new group is
     * started with that run first and appended to lines.
     */
    public void addToGroup(LayoutNode root, int orientation, ArrayList lines, LayoutGroup parent) {
        LayoutNodeData body = root.run;
        LayoutGroup currentLine2 = body.group;
        LayoutNode endNode = body.end;
        LayoutNode startNode = body.start;
        if (currentLine2 == null) {
            LayoutChild context = (LayoutContext) this.owner;
            if (body != context.horizontalRun && body != context.verticalRun) {
                if (parent == null) {
                    parent = new LayoutGroup();
                    parent.firstRun = null;
                    parent.runs = new ArrayList<>();
                    parent.firstRun = body;
                    lines.add(parent);
                }
                body.group = parent;
                parent.runs.add(body);
                for (LayoutDependency child : (ArrayList<LayoutDependency>) startNode.dependents) {
                    if (child instanceof LayoutNode) {
                        addToGroup((LayoutNode) child, orientation, lines, parent);
                    }
                }
                for (LayoutDependency child2 : (ArrayList<LayoutDependency>) endNode.dependents) {
                    if (child2 instanceof LayoutNode) {
                        addToGroup((LayoutNode) child2, orientation, lines, parent);
                    }
                }
                // Vertical walks (orientation 1) also follow the baseline node of a LayoutRoot
                // run, so baseline-linked runs join the same group.
                if (orientation == 1 && body instanceof LayoutRoot) {
                    for (LayoutDependency child3 : (ArrayList<LayoutDependency>) ((LayoutRoot) body).baseline.dependents) {
                        if (child3 instanceof LayoutNode) {
                            addToGroup((LayoutNode) child3, orientation, lines, parent);
                        }
                    }
                }
                // Targets are followed as well as dependents, so links in both directions merge
                // into one group.
                for (LayoutNode node : (ArrayList<LayoutNode>) startNode.targets) {
                    addToGroup(node, orientation, lines, parent);
                }
                for (LayoutNode node2 : (ArrayList<LayoutNode>) endNode.targets) {
                    addToGroup(node2, orientation, lines, parent);
                }
                if (orientation == 1 && body instanceof LayoutRoot) {
                    for (LayoutNode node3 : (ArrayList<LayoutNode>) ((LayoutRoot) body).baseline.targets) {
                        addToGroup(node3, orientation, lines, parent);
                    }
                }
            }
        }
    }

    /**
     * First measuring pass over context's children: it adjusts each child's constraint and mode,
     * copies them to the runs, and measures the ones whose size can be settled now, marking them
     * measured and resolving their dimension fields. Children that only get a wrapValue stay
     * unmeasured for later passes.
     */
    public void measureWidgets(LayoutContext context) {
        ArrayList children = context.children;
        int[] sizes = context.dimensionModes;
        for (LayoutChild vWidget : (ArrayList<LayoutChild>) children) {
            int[] dimensions = vWidget.dimensionModes;
            SlotBox[] anchors = vWidget.anchors;
            SlotBox constraintBottom = vWidget.bottomAnchor;
            SlotBox constraintTop = vWidget.topAnchor;
            SlotBox constraintRight = vWidget.rightAnchor;
            SlotBox constraintLeft = vWidget.leftAnchor;
            LayoutNodeData verticalRun = vWidget.verticalRun;
            LayoutNodeData horizontalRun = vWidget.horizontalRun;
            int widthMode = dimensions[0];
            int heightMode = dimensions[1];
            // Visibility 8 children are marked measured without any measuring.
            if (vWidget.visibility == 8) {
                vWidget.measured = true;
                continue;
            }
            float widthPercent = vWidget.widthPercent;
            // A percent below 1.0 on a mode-3 axis switches that axis to constraint 2, which the
            // percent branches below use.
            if (widthPercent < 1.0f && widthMode == 3) {
                vWidget.widthConstraint = 2;
            }
            float heightPercent = vWidget.heightPercent;
            if (heightPercent < 1.0f && heightMode == 3) {
                vWidget.heightConstraint = 2;
            }
            // With a ratio, the mode-3 axis opposite a mode-1 or mode-2 axis gets constraint 3;
            // when both are mode 3, each constraint still at 0 becomes 3.
            if (vWidget.ratio > 0.0f) {
                if (widthMode == 3 && (heightMode == 2 || heightMode == 1)) {
                    vWidget.widthConstraint = 3;
                } else if (heightMode == 3 && (widthMode == 2 || widthMode == 1)) {
                    vWidget.heightConstraint = 3;
                } else if (widthMode == 3 && heightMode == 3) {
                    if (vWidget.widthConstraint == 0) {
                        vWidget.widthConstraint = 3;
                    }
                    if (vWidget.heightConstraint == 0) {
                        vWidget.heightConstraint = 3;
                    }
                }
            }
            // Constraint 1 on an axis missing a target on either side is measured as mode 2
            // instead.
            if (widthMode == 3 && vWidget.widthConstraint == 1 && (constraintLeft.target == null || constraintRight.target == null)) {
                widthMode = 2;
            }
            if (heightMode == 3 && vWidget.heightConstraint == 1 && (constraintTop.target == null || constraintBottom.target == null)) {
                heightMode = 2;
            }
            horizontalRun.dimensionMode = widthMode;
            LayoutField startField = horizontalRun.dimension;
            int widthStretch = vWidget.widthConstraint;
            horizontalRun.matchMode = widthStretch;
            verticalRun.dimensionMode = heightMode;
            LayoutField endField = verticalRun.dimension;
            int heightStretch = vWidget.heightConstraint;
            verticalRun.matchMode = heightStretch;
            // When both axes are modes 1, 2 or 4 the child is measured at once; mode 4 takes the
            // container size minus both margins and becomes mode 1. Example: container width 400,
            // margins 16 and 24 give width 360.
            if ((widthMode == 4 || widthMode == 1 || widthMode == 2) && (heightMode == 4 || (heightMode == 1 || heightMode == 2))) {
                int vWidth = vWidget.getWidth();
                if (widthMode == 4) {
                    vWidth = context.getWidth() - constraintLeft.margin - constraintRight.margin;
                    widthMode = 1;
                }
                int vHeight = vWidget.getHeight();
                if (heightMode == 4) {
                    vHeight = context.getHeight() - constraintTop.margin - constraintBottom.margin;
                    heightMode = 1;
                }
                measure(widthMode, vWidth, heightMode, vHeight, vWidget);
                startField.resolve(vWidget.getWidth());
                endField.resolve(vWidget.getHeight());
                vWidget.measured = true;
                continue;
            }
            // Width mode 3 against a mode-1 or mode-2 height: each inner branch either settles the
            // child or, for constraint 1, only records a wrap width.
            if (widthMode == 3 && (heightMode == 2 || heightMode == 1)) {
                // Ratio sizing: a wrap measure first finds the height when height is mode 2, then
                // width = height * ratio rounded. Example: height 50, ratio 1.33 gives (int)(66.5
                // + 0.5) = 67.
                if (widthStretch == 3) {
                    if (heightMode == 2) {
                        measure(2, 0, 2, 0, vWidget);
                    }
                    int vHeight2 = vWidget.getHeight();
                    measure(1, (int) (vHeight2 * vWidget.ratio + 0.5f), 1, vHeight2, vWidget);
                    startField.resolve(vWidget.getWidth());
                    endField.resolve(vWidget.getHeight());
                    vWidget.measured = true;
                    continue;
                }
                // Constraint 1 records only wrapValue and leaves measured false.
                if (widthStretch == 1) {
                    measure(2, 0, heightMode, 0, vWidget);
                    startField.wrapValue = vWidget.getWidth();
                    continue;
                }
                if (widthStretch == 2) {
                    // Percent width is settled here only when the parent width mode is 1 or 4;
                    // otherwise the child falls through to the later checks.
                    int parentWidthMode = sizes[0];
                    if (parentWidthMode == 1 || parentWidthMode == 4) {
                        measure(1, (int) (widthPercent * context.getWidth() + 0.5f), heightMode, vWidget.getHeight(), vWidget);
                        startField.resolve(vWidget.getWidth());
                        endField.resolve(vWidget.getHeight());
                        vWidget.measured = true;
                        continue;
                    }
                } else if (anchors[0].target == null || anchors[1].target == null) {
                    measure(2, 0, heightMode, 0, vWidget);
                    startField.resolve(vWidget.getWidth());
                    endField.resolve(vWidget.getHeight());
                    vWidget.measured = true;
                    continue;
                }
            }
            if (heightMode == 3 && (widthMode == 2 || widthMode == 1)) {
                if (heightStretch == 3) {
                    if (widthMode == 2) {
                        measure(2, 0, 2, 0, vWidget);
                    }
                    int vWidth3 = vWidget.getWidth();
                    float ratio = vWidget.ratio;
                    // ratioSide -1 inverts the ratio before height = width * ratio is computed.
                    if (vWidget.ratioSide == -1) {
                        ratio = 1.0f / ratio;
                    }
                    measure(1, vWidth3, 1, (int) (vWidth3 * ratio + 0.5f), vWidget);
                    startField.resolve(vWidget.getWidth());
                    endField.resolve(vWidget.getHeight());
                    vWidget.measured = true;
                    continue;
                }
                if (heightStretch == 1) {
                    measure(widthMode, 0, 2, 0, vWidget);
                    endField.wrapValue = vWidget.getHeight();
                    continue;
                }
                if (heightStretch == 2) {
                    int parentHeightMode = sizes[1];
                    if (parentHeightMode == 1 || parentHeightMode == 4) {
                        measure(widthMode, vWidget.getWidth(), 1, (int) (heightPercent * context.getHeight() + 0.5f), vWidget);
                        startField.resolve(vWidget.getWidth());
                        endField.resolve(vWidget.getHeight());
                        vWidget.measured = true;
                        continue;
                    }
                } else if (anchors[2].target == null || anchors[3].target == null) {
                    measure(2, 0, heightMode, 0, vWidget);
                    startField.resolve(vWidget.getWidth());
                    endField.resolve(vWidget.getHeight());
                    vWidget.measured = true;
                    continue;
                }
            }
            // Both axes mode 3: with no constraint 1, only constraint 2 on both axes under parent
            // modes of 1 is measured by percent, unlike the single-axis branches that also accept
            // 4; with any constraint 1 the child is measured at wrap size and gets only
            // wrapValues.
            if (widthMode == 3 && heightMode == 3) {
                if (widthStretch != 1 && heightStretch != 1) {
                    if (heightStretch == 2 && widthStretch == 2) {
                        int parentWidthMode = sizes[0];
                        if (parentWidthMode == 1 || parentWidthMode == 1) {
                            int parentHeightMode = sizes[1];
                            if (parentHeightMode == 1 || parentHeightMode == 1) {
                                measure(1, (int) (widthPercent * context.getWidth() + 0.5f), 1, (int) (heightPercent * context.getHeight() + 0.5f), vWidget);
                                startField.resolve(vWidget.getWidth());
                                endField.resolve(vWidget.getHeight());
                                vWidget.measured = true;
                            }
                        }
                    }
                } else {
                    measure(2, 0, 2, 0, vWidget);
                    startField.wrapValue = vWidget.getWidth();
                    endField.wrapValue = vWidget.getHeight();
                }
            }
        }
    }

    /**
     * Second pass for children not yet measured: it measures those whose dimension fields are now
     * resolved, fixing a resolved axis at its value and wrapping an axis that can wrap.
     */
    public void measureResolvedWidgets() {
        for (LayoutChild vWidget : (ArrayList<LayoutChild>) ((LayoutContext) this.owner).children) {
            boolean done = vWidget.measured;
            LayoutNodeData horizontalRun = vWidget.horizontalRun;
            LayoutRoot verticalRun = vWidget.verticalRun;
            if (done) {
                continue;
            }
            int[] dimensions = vWidget.dimensionModes;
            int widthMode = dimensions[0];
            int heightMode = dimensions[1];
            int widthStretch = vWidget.widthConstraint;
            int heightStretch = vWidget.heightConstraint;
            // alignStart and alignEnd say whether width or height may be measured as wrap: mode 2,
            // or mode 3 with constraint 1.
            boolean alignStart = widthMode == 2 || (widthMode == 3 && widthStretch == 1);
            boolean alignEnd = heightMode == 2 || (heightMode == 3 && heightStretch == 1);
            LayoutField startField = horizontalRun.dimension;
            boolean startDefined = startField.resolved;
            LayoutField endField = verticalRun.dimension;
            boolean endDefined = endField.resolved;
            if (startDefined && endDefined) {
                measure(1, startField.value, 1, endField.value, vWidget);
                vWidget.measured = true;
            } else if (startDefined && alignEnd) {
                measure(1, startField.value, 2, endField.value, vWidget);
                // A mode-3 height only stores the wrap size and stays unmeasured; other modes
                // resolve the height and finish the child; the width branch below mirrors this.
                if (heightMode == 3) {
                    endField.wrapValue = vWidget.getHeight();
                } else {
                    endField.resolve(vWidget.getHeight());
                    vWidget.measured = true;
                }
            } else if (endDefined && alignStart) {
                measure(2, startField.value, 1, endField.value, vWidget);
                if (widthMode == 3) {
                    startField.wrapValue = vWidget.getWidth();
                } else {
                    startField.resolve(vWidget.getWidth());
                    vWidget.measured = true;
                }
            }
            // Once measured, a vertical run with a baseline field gets it resolved from the
            // child's baselineDistance.
            if (vWidget.measured) {
                LayoutField baselineField = verticalRun.baselineDimension;
                if (baselineField != null) {
                    baselineField.resolve(vWidget.baselineDistance);
                }
            }
        }
    }

    /**
     * Rebuilds the run list in cipherPair from the root LayoutContext held in scratch, clears and
     * applies the runs, then refills the group list in readerState from the owner's horizontal and
     * vertical runs.
     */
    public void buildGraph() {
        LayoutChild context = (LayoutContext) this.owner;
        ArrayList rule = (ArrayList) this.readerState;
        ArrayList lines = (ArrayList) this.cipherPair;
        lines.clear();
        LayoutContext root = (LayoutContext) this.scratch;
        root.horizontalRun.clear();
        LayoutRoot layoutRoot = root.verticalRun;
        layoutRoot.clear();
        // The root's two runs are listed first and cleared, but the apply loop below skips runs
        // whose widget is root.
        lines.add(root.horizontalRun);
        lines.add(layoutRoot);
        HashSet<LayoutSlotRef> endTargets = null;
        for (LayoutChild vWidget : (ArrayList<LayoutChild>) root.children) {
            // A LayoutHost contributes one host node instead of its own two runs, which are only
            // cleared.
            if (vWidget instanceof LayoutHost) {
                LayoutNodeData extra = new LayoutHostNode(vWidget);
                vWidget.horizontalRun.clear();
                vWidget.verticalRun.clear();
                extra.orientation = ((LayoutHost) vWidget).orientation;
                lines.add(extra);
                continue;
            }
            // Children in a chain get a per-orientation LayoutSlotRef created once and reused;
            // these refs are collected in a HashSet and appended after all children in place of
            // the child's own run.
            if (vWidget.isInHorizontalChain()) {
                if (vWidget.horizontalChainRun == null) {
                    vWidget.horizontalChainRun = new LayoutSlotRef(vWidget, 0);
                }
                if (endTargets == null) {
                    endTargets = new HashSet<>();
                }
                endTargets.add(vWidget.horizontalChainRun);
            } else {
                lines.add(vWidget.horizontalRun);
            }
            if (vWidget.isInVerticalChain()) {
                if (vWidget.verticalChainRun == null) {
                    vWidget.verticalChainRun = new LayoutSlotRef(vWidget, 1);
                }
                if (endTargets == null) {
                    endTargets = new HashSet<>();
                }
                endTargets.add(vWidget.verticalChainRun);
            } else {
                lines.add(vWidget.verticalRun);
            }
            if (vWidget instanceof LayoutFlow) {
                lines.add(new LayoutFlowNode(vWidget));
            }
        }
        if (endTargets != null) {
            lines.addAll(endTargets);
        }
        for (LayoutNodeData run : (ArrayList<LayoutNodeData>) lines) {
            run.clear();
        }
        for (LayoutNodeData run2 : (ArrayList<LayoutNodeData>) lines) {
            if (run2.widget != root) {
                run2.apply();
            }
        }
        // Groups are found from the owner's runs, horizontal as orientation 0 and vertical as 1;
        // findGroups casts the vertical run to LayoutRoot.
        rule.clear();
        findGroups(context.horizontalRun, 0, rule);
        findGroups(context.verticalRun, 1, rule);
        this.explicitIv = false;
    }

    /**
     * Returns the largest extent any group needs along orientation, measured from the group's
     * first run and its links to container's start and end; groups whose first run belongs to the
     * other orientation count 0, and an empty group list gives 0. The long maximum is cast to int.
     */
    public int computeWrap(LayoutContext container, int orientation) {
        ArrayList groups = (ArrayList) this.readerState;
        int size = groups.size();
        long best = 0L;
        for (int index = 0; index < size; index++) {
            LayoutNodeData run = ((LayoutGroup) groups.get(index)).firstRun;
            long length;
            // A slot ref is matched by its orientation field; other runs must be a LayoutRow for
            // orientation 0 or a LayoutRoot for 1.
            if (run instanceof LayoutSlotRef ? ((LayoutSlotRef) run).orientation != orientation : orientation == 0 ? !(run instanceof LayoutRow) : !(run instanceof LayoutRoot)) {
                length = 0L;
            } else {
                LayoutNode containerStart = (orientation == 0 ? container.horizontalRun : container.verticalRun).start;
                LayoutNode containerEnd = (orientation == 0 ? container.horizontalRun : container.verticalRun).end;
                LayoutNode runStart = run.start;
                LayoutNode runEnd = run.end;
                boolean startLinked = runStart.targets.contains(containerStart);
                boolean endLinked = runEnd.targets.contains(containerEnd);
                long wrap = run.wrapDimension();
                // Linked at both ends: gaps on each side are combined using the widget's bias.
                // Example: bias 0.5, startGap 10, endGap 20 give total (long)(20 + 40) = 60 and
                // span 30 + wrap + 30; with wrap 100 and margins 8 and 8 the length is 160.
                if (startLinked && endLinked) {
                    long forward = LayoutGroup.forwardDistance(runStart, 0L);
                    long backward = LayoutGroup.backwardDistance(runEnd, 0L);
                    long startGap = forward - wrap;
                    int endMargin = runEnd.margin;
                    if (startGap >= -endMargin) {
                        startGap += (long) endMargin;
                    }
                    long base = -backward - wrap;
                    long startMargin = runStart.margin;
                    long endGap = base - startMargin;
                    if (endGap >= startMargin) {
                        endGap -= startMargin;
                    }
                    LayoutChild widget = run.widget;
                    float bias;
                    if (orientation == 0) {
                        bias = widget.horizontalBias;
                    } else if (orientation == 1) {
                        bias = widget.verticalBias;
                    } else {
                        // Orientations other than 0 and 1 get bias -1, which makes total 0 below.
                        bias = -1.0F;
                    }
                    float total = bias > 0.0F ? (long) (startGap / (1.0F - bias) + endGap / bias) : 0L;
                    long span = (long) (total * bias + 0.5F) + wrap + (long) ((1.0F - bias) * total + 0.5F);
                    length = runStart.margin + span - runEnd.margin;
                } else if (startLinked) {
                    length = Math.max(LayoutGroup.forwardDistance(runStart, runStart.margin), runStart.margin + wrap);
                } else if (endLinked) {
                    length = Math.max(-LayoutGroup.backwardDistance(runEnd, runEnd.margin), -runEnd.margin + wrap);
                } else {
                    long startOffset = runStart.margin;
                    length = run.wrapDimension() + startOffset - runEnd.margin;
                }
            }
            best = Math.max(best, length);
        }
        return (int) best;
    }

    /**
     * Starts grouping from one container run: each dependent of its start and end nodes begins a
     * walk with a null parent, so each not-yet-grouped dependent opens its own group in lines. A
     * dependent that is a whole run is entered through its start or end node, matching the side it
     * hangs from.
     */
    public void findGroups(LayoutNodeData node, int orientation, ArrayList lines) {
        LayoutNode startNode = node.start;
        LayoutNode endNode = node.end;
        for (LayoutDependency child : (ArrayList<LayoutDependency>) startNode.dependents) {
            if (child instanceof LayoutNode) {
                addToGroup((LayoutNode) child, orientation, lines, null);
            } else if (child instanceof LayoutNodeData) {
                LayoutNodeData body = (LayoutNodeData) child;
                addToGroup(body.start, orientation, lines, null);
            }
        }
        for (LayoutDependency child2 : (ArrayList<LayoutDependency>) endNode.dependents) {
            if (child2 instanceof LayoutNode) {
                addToGroup((LayoutNode) child2, orientation, lines, null);
            } else if (child2 instanceof LayoutNodeData) {
                LayoutNodeData body2 = (LayoutNodeData) child2;
                addToGroup(body2.end, orientation, lines, null);
            }
        }
        // orientation 1 requires node to be a LayoutRoot for the baseline cast.
        if (orientation == 1) {
            for (LayoutDependency child3 : (ArrayList<LayoutDependency>) ((LayoutRoot) node).baseline.dependents) {
                if (child3 instanceof LayoutNode) {
                    addToGroup((LayoutNode) child3, orientation, lines, null);
                }
            }
        }
    }

    /**
     * Leaves every field null or false; each method casts its fields, so they must hold the right
     * kind of object before use.
     */
    public PaddedRecordCipher() {
    }
}
