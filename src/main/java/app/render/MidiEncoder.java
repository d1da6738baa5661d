/*
 * Rebuilds a standard MIDI file from a compact archive format in which event fields are split into
 * separate byte streams and mostly stored as deltas. decode first walks the opcode stream to count
 * each kind of event per track. It uses those counts to size the output exactly and to locate the
 * start of every field stream. A second pass replays the opcodes, pulls each field from its own
 * stream, and writes the header, the track chunks and the events. Along the way it records, per
 * program key, the first note-on time and the set of keys played, and keeps them in programNotes
 * beside the produced bytes.
 */
package app.render;

import java.util.BitSet;

public final class MidiEncoder extends LinkNode {

   /**
    * The complete MIDI file bytes, sized exactly from the first-pass counts.
    */
   public byte[] data;
   /**
    * Maps a program key (bank bits plus program number) to a VoiceState that holds the first
    * note-on time and a 128-bit key mask.
    */
   public NodeHashTable2 programNotes;


   /**
    * Returns null when the archive has no such file. In either pass, an opcode whose low four bits
    * exceed 6, other than the end-of-track and tempo opcodes, throws RuntimeException.
    */
   public static MidiEncoder decode(Archive archive, int groupId, int fileId) {
      byte[] bytes = archive.getFile(groupId, fileId);
      if(bytes == null) {
         return null;
      } else {
         // PacketBuffer.position is kept scaled by 228932457; multiplying it by -661977895 gives the byte offset
         PacketBuffer in = new PacketBuffer(bytes);
         MidiEncoder n = new MidiEncoder();
         n.programNotes = new NodeHashTable2(16);
         // The track count and the time division sit in the last three bytes of the file: one
         // byte, then a two-byte value.
         in.position = (in.data.length - 3) * 228932457;
         int trackCount = in.readUnsignedByte();
         int division = in.readUnsignedShort();
         // Counts the fixed bytes: a 14-byte MThd header, plus, per track, 4 bytes of "MTrk", 4
         // length bytes and the two end-of-track bytes 47 and 0. With two tracks, size starts at
         // 34.
         int size = trackCount * 10 + 14;
         in.position = 0;
         int tracksRead = 0;
         int tempoCount = 0;
         int noteOnCount = 0;
         int noteOffCount = 0;
         int controllerCount = 0;
         int pitchBendCount = 0;
         int channelPressureCount = 0;
         int polyPressureCount = 0;
         int programChangeCount = 0;

         // The opcode stream begins at offset 0 and each track ends with opcode 7, so this pass
         // leaves the position at the first delta.
         while(tracksRead < trackCount) {
            int lastType = -1;

            while(true) {
               int opcode = in.readUnsignedByte();
               // A status byte is counted whenever the opcode differs from the previous opcode's
               // low four bits, which is the same test the second pass uses before writing one.
               if(lastType != opcode) {
                  ++size;
               }

               lastType = opcode & 15;
               if(opcode == 7) {
                  ++tracksRead;
                  break;
               } else if(opcode == 23) {
                  ++tempoCount;
               } else if(lastType == 0) {
                  ++noteOnCount;
               } else if(lastType == 1) {
                  ++noteOffCount;
               } else if(lastType == 2) {
                  ++controllerCount;
               } else if(lastType == 3) {
                  ++pitchBendCount;
               } else if(lastType == 4) {
                  ++channelPressureCount;
               } else if(lastType == 5) {
                  ++polyPressureCount;
               } else {
                  if(lastType != 6) {
                     throw new RuntimeException();
                  }

                  ++programChangeCount;
               }
            }
         }

         int noteCount = noteOnCount + noteOffCount;
         // Adds data bytes per event: one for channel pressure and program change, two for notes,
         // controllers, pitch bend and polyphonic pressure, and five for tempo (81, 3, then three
         // tempo bytes). Example: 10 note-ons, 2 program changes and 1 tempo add 20 + 2 + 5.
         int eventBytes = channelPressureCount + programChangeCount + ((noteCount + controllerCount + pitchBendCount + polyPressureCount) * 2 + (tempoCount * 5 + size));
         int encodedDeltaStart = in.position;
         int deltaStart = encodedDeltaStart * -661977895;
         // One delta precedes every event, including each track's end marker, which is why
         // trackCount is part of the total.
         int eventCount = trackCount + tempoCount + controllerCount + noteOnCount + noteOffCount + pitchBendCount + channelPressureCount + polyPressureCount + programChangeCount;

         // Deltas are skipped here only to find where the controller-number stream starts.
         for(int i = 0; i < eventCount; ++i) {
            in.readVarint();
         }

         int controllerOffset = in.position * -661977895;
         // The output deltas are written with writeVarint from the same values, and their length
         // is taken to be the byte span just skipped.
         int midiLength = controllerOffset - deltaStart + eventBytes;
         int switchControlCount = 0;
         int modulationMsbCount = 0;
         int volumeMsbCount = 0;
         int panMsbCount = 0;
         int otherControlCount = 0;
         int modulationLsbCount = 0;
         int volumeLsbCount = 0;
         int panLsbCount = 0;
         int nrpnMsbCount = 0;
         int nrpnLsbCount = 0;
         int rpnMsbCount = 0;
         int rpnLsbCount = 0;
         int controllerNumber = 0;

         for(int i = 0; i < controllerCount; ++i) {
            // Controller numbers are stored as deltas from the previous one, wrapped to 7 bits.
            // Stored bytes 7 then 3 give controllers 7 and 10.
            controllerNumber = in.readUnsignedByte() + controllerNumber & 127;
            if(controllerNumber != 0 && controllerNumber != 32) {
               if(controllerNumber == 1) {
                  ++modulationMsbCount;
               } else if(controllerNumber == 33) {
                  ++modulationLsbCount;
               } else if(controllerNumber == 7) {
                  ++volumeMsbCount;
               } else if(controllerNumber == 39) {
                  ++volumeLsbCount;
               } else if(controllerNumber == 10) {
                  ++panMsbCount;
               } else if(controllerNumber == 42) {
                  ++panLsbCount;
               } else if(controllerNumber == 99) {
                  ++nrpnMsbCount;
               } else if(controllerNumber == 98) {
                  ++nrpnLsbCount;
               } else if(controllerNumber == 101) {
                  ++rpnMsbCount;
               } else if(controllerNumber == 100) {
                  ++rpnLsbCount;
               } else if(controllerNumber != 64 && controllerNumber != 65 && controllerNumber != 120 && controllerNumber != 121 && controllerNumber != 123) {
                  ++otherControlCount;
               } else {
                  ++switchControlCount;
               }
            } else {
               // bank select values are read from the same stream as program changes
               ++programChangeCount;
            }
         }

         // Each value stream follows the previous one, so every start is the prior start advanced
         // by that stream's count, then converted to a byte offset. The order is: switch controls,
         // polyphonic pressure, channel pressure, pitch-bend high parts, modulation, volume and
         // pan high parts, keys, note-on velocities, other controls, note-off velocities, the
         // three low parts, programs, pitch-bend low parts, NRPN and RPN parts, then tempo.
         int encodedSwitchStart = in.position;
         int switchOffset = encodedSwitchStart * -661977895;
         int encodedPolyPressureStart = switchControlCount * 228932457 + encodedSwitchStart;
         int polyPressureOffset = encodedPolyPressureStart * -661977895;
         int encodedChannelPressureStart = polyPressureCount * 228932457 + encodedPolyPressureStart;
         int channelPressureOffset = encodedChannelPressureStart * -661977895;
         int encodedPitchBendMsbStart = channelPressureCount * 228932457 + encodedChannelPressureStart;
         int pitchBendMsbOffset = encodedPitchBendMsbStart * -661977895;
         int encodedPitchBendLength = pitchBendCount * 228932457;
         int encodedModulationMsbStart = encodedPitchBendMsbStart + encodedPitchBendLength;
         int modulationMsbOffset = encodedModulationMsbStart * -661977895;
         int encodedVolumeMsbStart = modulationMsbCount * 228932457 + encodedModulationMsbStart;
         int volumeMsbOffset = encodedVolumeMsbStart * -661977895;
         int encodedPanMsbStart = volumeMsbCount * 228932457 + encodedVolumeMsbStart;
         int panMsbOffset = encodedPanMsbStart * -661977895;
         int encodedKeyStart = panMsbCount * 228932457 + encodedPanMsbStart;
         int keyOffset = encodedKeyStart * -661977895;
         // Note-on, note-off and polyphonic-pressure events all draw from one key stream, so that
         // stream holds noteCount plus polyPressureCount bytes.
         int encodedNoteOnVelocityStart = (noteCount + polyPressureCount) * 228932457 + encodedKeyStart;
         int noteOnVelocityOffset = encodedNoteOnVelocityStart * -661977895;
         int encodedOtherControlStart = noteOnCount * 228932457 + encodedNoteOnVelocityStart;
         int otherControlOffset = encodedOtherControlStart * -661977895;
         int encodedNoteOffVelocityStart = otherControlCount * 228932457 + encodedOtherControlStart;
         int noteOffVelocityOffset = encodedNoteOffVelocityStart * -661977895;
         int encodedModulationLsbStart = noteOffCount * 228932457 + encodedNoteOffVelocityStart;
         int modulationLsbOffset = encodedModulationLsbStart * -661977895;
         int encodedVolumeLsbStart = modulationLsbCount * 228932457 + encodedModulationLsbStart;
         int volumeLsbOffset = encodedVolumeLsbStart * -661977895;
         int encodedPanLsbStart = volumeLsbCount * 228932457 + encodedVolumeLsbStart;
         int panLsbOffset = encodedPanLsbStart * -661977895;
         int encodedProgramStart = panLsbCount * 228932457 + encodedPanLsbStart;
         int programOffset = encodedProgramStart * -661977895;
         // The program stream also holds bank-select values, because programChangeCount was raised
         // for controllers 0 and 32.
         int encodedPitchBendLsbStart = programChangeCount * 228932457 + encodedProgramStart;
         int pitchBendLsbOffset = encodedPitchBendLsbStart * -661977895;
         int encodedNrpnMsbStart = encodedPitchBendLsbStart + encodedPitchBendLength;
         int nrpnMsbOffset = encodedNrpnMsbStart * -661977895;
         int encodedNrpnLsbStart = nrpnMsbCount * 228932457 + encodedNrpnMsbStart;
         int nrpnLsbOffset = encodedNrpnLsbStart * -661977895;
         int encodedRpnMsbStart = nrpnLsbCount * 228932457 + encodedNrpnLsbStart;
         int rpnMsbOffset = encodedRpnMsbStart * -661977895;
         int encodedRpnLsbStart = rpnMsbCount * 228932457 + encodedRpnMsbStart;
         int rpnLsbOffset = encodedRpnLsbStart * -661977895;
         int encodedTempoStart = rpnLsbCount * 228932457 + encodedRpnLsbStart;
         int tempoOffset = encodedTempoStart * -661977895;
         in.position = tempoCount * 686797371 + encodedTempoStart;
         n.data = new byte[midiLength];
         PacketBuffer out = new PacketBuffer(n.data);
         out.writeIntBE(1297377380); // "MThd"
         // Header length 6, then format 1 for several tracks or format 0 for one, then the track
         // count and the division read earlier.
         out.writeIntBE(6);
         out.writeShort(trackCount > 1?1:0);
         out.writeShort(trackCount);
         out.writeShort(division);
         // Rewinds to the first delta. Opcodes are read separately through opcodeOffset, starting
         // from offset 0.
         in.position = encodedDeltaStart;
         // Holds a running value per controller number; each stored value is a delta added to that
         // controller's last value.
         int[] controlValues = new int[128];
         int[] bankSelect = new int[16];
         int[] programs = new int[16];
         // Channel 9 starts with bank value 128, so its program keys differ from those of the
         // other channels, which start at 0.
         programs[9] = 128;
         bankSelect[9] = 128;
         int trackIndex = 0;
         int opcodeOffset = 0;
         int channel = 0;
         int key = 0;
         int noteOnVelocity = 0;
         int noteOffVelocity = 0;
         int controller = 0;
         int pitchBend = 0;
         int channelPressure = 0;
         int polyPressure = 0;

         while(trackIndex < trackCount) {
            out.writeIntBE(1297379947); // "MTrk"
            // trackStart is the byte offset just after the reserved length field. Once the track
            // ends, its length is patched into the four bytes before trackStart.
            int trackStart = (out.position += 915729828) * -661977895;
            // Reset per track so that each track's first event writes a full status byte.
            int lastOpcodeType = -1;
            int time = 0;

            while(true) {
               int delta = in.readVarint();
               out.writeVarint(delta);
               time += delta;
               int nextOpcodeOffset = opcodeOffset + 1;
               byte opcodeByte = in.data[opcodeOffset];
               int opcode = opcodeByte & 255;
               int type = opcodeByte & 15;
               // Running status: a status byte is written only when this opcode differs from the
               // previous event's low four bits.
               boolean statusChanged = lastOpcodeType != opcode;
               if(opcode == 7) {
                  if(statusChanged) {
                     out.writeByte(255);
                  }

                  // end of track meta event
                  out.writeByte(47);
                  out.writeByte(0);
                  int trackEnd = out.position * -661977895;
                  // lengthEnd equals trackStart. Example: with trackStart 22 and trackEnd 122, the
                  // length 100 goes big-endian into bytes 18 to 21.
                  int trackLength = trackEnd - trackStart;
                  if(trackLength < 0) {
                     throw new IllegalArgumentException();
                  }

                  byte[] outData = out.data;
                  int lengthEnd = trackEnd - trackLength;
                  outData[lengthEnd - 4] = (byte)(trackLength >> 24);
                  outData[lengthEnd - 3] = (byte)(trackLength >> 16);
                  outData[lengthEnd - 2] = (byte)(trackLength >> 8);
                  outData[lengthEnd - 1] = (byte)trackLength;
                  ++trackIndex;
                  opcodeOffset = nextOpcodeOffset;
                  break;
               }

               if(opcode == 23) {
                  if(statusChanged) {
                     out.writeByte(255);
                  }

                  // set tempo meta event
                  out.writeByte(81);
                  out.writeByte(3);
                  // Tempo bytes are copied unchanged, not delta-decoded.
                  out.writeByte(in.data[tempoOffset++]);
                  out.writeByte(in.data[tempoOffset++]);
                  out.writeByte(in.data[tempoOffset++]);
               } else {
                  // The channel is kept as a running XOR of each opcode's high four bits, so a
                  // high nibble of 0 keeps the current channel.
                  channel ^= opcode >> 4;
                  if(type == 0) {
                     if(statusChanged) {
                        // Note-on status is 144 (0x90) plus the channel. The other branches use
                        // 128, 176, 224, 208, 160 and 192 for note-off, controller, pitch bend,
                        // channel pressure, polyphonic pressure and program change.
                        out.writeByte(channel + 144);
                     }

                     // Keys and velocities are running sums of signed byte deltas, masked to 7
                     // bits on output. Key 60 followed by delta -2 gives 58.
                     key += in.data[keyOffset++];
                     noteOnVelocity += in.data[noteOnVelocityOffset++];
                     int noteKey = key & 127;
                     int velocity = noteOnVelocity & 127;
                     out.writeByte(noteKey);
                     out.writeByte(velocity);
                     // A note-on with velocity 0 is not recorded as a played key.
                     if(velocity > 0) {
                        long programKey = (long)programs[channel];
                        VoiceState voice = (VoiceState)n.programNotes.find(programKey);
                        // The first note-on for a program key sets count to the track time at that
                        // point; later notes only add keys to the mask.
                        if(voice == null) {
                           voice = new VoiceState();
                           voice.count = time;
                           voice.mask = new BitSet(128);
                           n.programNotes.put(voice, programKey);
                        }

                        voice.mask.set(noteKey);
                     }
                  } else if(type == 1) {
                     if(statusChanged) {
                        out.writeByte(channel + 128);
                     }

                     key += in.data[keyOffset++];
                     noteOffVelocity += in.data[noteOffVelocityOffset++];
                     out.writeByte(key & 127);
                     out.writeByte(noteOffVelocity & 127);
                  } else if(type == 2) {
                     if(statusChanged) {
                        out.writeByte(channel + 176);
                     }

                     // Controller numbers are rebuilt with the same wrapped delta as in the
                     // counting pass, so both passes select the same streams.
                     controller = controller + in.data[controllerOffset++] & 127;
                     out.writeByte(controller);
                     byte valueDelta;
                     if(controller != 0 && controller != 32) {
                        if(controller == 1) {
                           valueDelta = in.data[modulationMsbOffset++];
                        } else if(controller == 33) {
                           valueDelta = in.data[modulationLsbOffset++];
                        } else if(controller == 7) {
                           valueDelta = in.data[volumeMsbOffset++];
                        } else if(controller == 39) {
                           valueDelta = in.data[volumeLsbOffset++];
                        } else if(controller == 10) {
                           valueDelta = in.data[panMsbOffset++];
                        } else if(controller == 42) {
                           valueDelta = in.data[panLsbOffset++];
                        } else if(controller == 99) {
                           valueDelta = in.data[nrpnMsbOffset++];
                        } else if(controller == 98) {
                           valueDelta = in.data[nrpnLsbOffset++];
                        } else if(controller == 101) {
                           valueDelta = in.data[rpnMsbOffset++];
                        } else if(controller == 100) {
                           valueDelta = in.data[rpnLsbOffset++];
                        } else if(controller != 64 && controller != 65 && controller != 120 && controller != 121 && controller != 123) {
                           valueDelta = in.data[otherControlOffset++];
                        } else {
                           valueDelta = in.data[switchOffset++];
                        }
                     } else {
                        valueDelta = in.data[programOffset++];
                     }

                     // The running sum is kept unmasked in controlValues and masked only when
                     // written.
                     int value = (controlValues[controller] += valueDelta) & 127;
                     out.writeByte(value);
                     if(controller == 0) {
                        // The bank-select high part occupies bits 14 to 20, and the low part
                        // (controller 32) occupies bits 7 to 13. High 1, low 0 and then program 5
                        // give program key 16389.
                        bankSelect[channel] = (value << 14) + (bankSelect[channel] & ~0x1fc000);
                     }

                     if(controller == 32) {
                        bankSelect[channel] = (value << 7) + (bankSelect[channel] & ~0x3f80);
                     }
                  } else if(type == 3) {
                     if(statusChanged) {
                        out.writeByte(channel + 224);
                     }

                     // Pitch bend is one running 14-bit value built from a low-byte delta plus a
                     // high-byte delta shifted left by 7. It is written as two 7-bit halves, so
                     // 8192 is written as 0 then 64.
                     pitchBend = pitchBend + in.data[pitchBendLsbOffset++] + (in.data[pitchBendMsbOffset++] << 7);
                     out.writeByte(pitchBend & 127);
                     out.writeByte(pitchBend >> 7 & 127);
                  } else if(type == 4) {
                     if(statusChanged) {
                        out.writeByte(channel + 208);
                     }

                     channelPressure += in.data[channelPressureOffset++];
                     out.writeByte(channelPressure & 127);
                  } else if(type == 5) {
                     if(statusChanged) {
                        out.writeByte(channel + 160);
                     }

                     key += in.data[keyOffset++];
                     polyPressure += in.data[polyPressureOffset++];
                     out.writeByte(key & 127);
                     out.writeByte(polyPressure & 127);
                  } else {
                     if(type != 6) {
                        throw new RuntimeException();
                     }

                     if(statusChanged) {
                        out.writeByte(channel + 192);
                     }

                     byte program = in.data[programOffset++];
                     // The program byte is written as stored, not delta-decoded, and is added to
                     // the channel's bank bits to form the programNotes key.
                     programs[channel] = bankSelect[channel] + program;
                     out.writeByte(program);
                  }
               }

               lastOpcodeType = type;
               opcodeOffset = nextOpcodeOffset;
            }
         }

         return n;
      }
   }
}
