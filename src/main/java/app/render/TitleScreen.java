/*
 * Draws the title screen and handles its input, switching between a paged world list and a login
 * panel whose content is chosen by loginState. drawLogin paints one frame from shared static state
 * (layout origins, text fields, hover flags, hit bounds), and handleInput reads that same state,
 * so its hit boxes follow whatever the last frame laid out. While inLoginForm is set, handleInput
 * hands control to handleWorldSelect. init loads the title sprites and resets the form before the
 * first frame, and countLoadedSprites reports how many of those files are ready. Smaller helpers
 * validate the date of birth, pick world warnings, submit the PIN and move between states through
 * setState.
 */
package app.render;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.map.region.MenuActionHandler;
import app.map.region.Slot2;
import app.platform.PlatformServices;
import app.profileinstaller.Wrapper;
import osrs.Client;
import osrs.Viewport;

public abstract class TitleScreen {

	/**
	 * Loaded lazily by drawLogin when it is null, the game state is above 5 and English is
	 * selected; the frame that loads it draws nothing for it, so it first appears on the following
	 * frame.
	 */
	public static IndexedSprite2 worldSwitchButton;
	/**
	 * Vertical offset added to most panel coordinates in drawLogin and handleInput; it starts at 0
	 * and no method here changes it.
	 */
	public static int originY;
	/**
	 * Link text under the state-2 panel, set on each draw from helpPage; its measured width sizes
	 * loginHelpBounds.
	 */
	public static String recoveryText;
	/**
	 * Hit area of the state-2 help link, rebuilt every time state 2 is drawn; x is the text centre
	 * and width the full text width, so handleInput tests x ± width / 2 over the 15-pixel band
	 * starting at originY + 346.
	 */
	public static PooledSlot loginHelpBounds;
	/**
	 * Same anchor as loginHelpBounds but sized to the longer trouble text, and used by state 5 for
	 * its link. It is only assigned while state 2 is drawn, so a state-5 click is ignored until
	 * state 2 has been drawn at least once.
	 */
	public static PooledSlot troubleHelpBounds;
	/**
	 * Set by date-of-birth validation: days since the epoch of the entered date minus 11745, or
	 * 8388607 when the date is not before the 13-year cutoff. Example: a date falling on day 7305
	 * after the epoch gives 7305 - 11745 = -4440.
	 */
	public static int dobDays;
	public static IndexedSprite2 titleBox;
	public static IndexedSprite2 button;
	public static IndexedSprite2 largeButton;
	public static IndexedSprite2 playNowText;
	/**
	 * Indexed by the sound setting: element 1 is drawn when sound is on, element 0 when it is off.
	 */
	public static IndexedSprite2[] muteButtons;
	public static IndexedSprite2 radioOff;
	public static IndexedSprite2 radioOn;
	/**
	 * Horizontal centre of the 765-pixel layout; drawLogin sets it to offsetX + 384 on every frame
	 * while init sets offsetX + 382, so init's value lasts only until the first frame.
	 */
	public static int originX;
	/**
	 * Left edge of the 765-pixel layout centred in the viewport, recomputed by drawLogin each
	 * frame. Example: a 1025-pixel viewport gives (1025 - 765) / 2 = 130.
	 */
	public static int offsetX = 0;
	/**
	 * Load bar fill: drawLogin fills loadProgress * 3 pixels of a 300-pixel bar, so 0 to 100 spans
	 * it; the default 10 fills 30 pixels and leaves 270 black.
	 */
	public static int loadProgress = 10;
	public static String statusMessage = "";
	/**
	 * Selects the state-14 text and link: 0, 1 and 2 each have their own lines and page, and any
	 * other value sends the screen back through resetToLogin(false), from both drawing and input.
	 */
	public static int banReason = -1;
	/**
	 * When 2, the state-2 link shows the trouble text and opens the general help page; when 1, the
	 * default text opens the article; other values show the default text and open nothing.
	 */
	public static int helpPage = 1;
	public static String username = "";
	public static String password = "";
	/**
	 * Index into dateDigits of the box that receives the next digit; typing stops advancing at 7,
	 * backspace stops stepping back at 0 and slotAt returns 0 to 7, so it stays a valid index.
	 */
	public static int selectedDigit = 0;
	/**
	 * Eight single-character strings in DDMMYYYY order; null marks an empty box, which
	 * parseDateOfBirth rejects.
	 */
	public static String[] dateDigits = new String[8];
	/**
	 * Drawn as the state-4 radio and flipped by its click area; reset to true whenever the form is
	 * cleared and in init.
	 */
	public static boolean trustComputer = true;
	/**
	 * Left edge of the title box panel: offsetX + 204 in drawLogin, offsetX + 202 in init.
	 */
	public static int panelX = 204;
	/**
	 * Chooses which panel drawLogin paints and which handleInput branch runs; the values with
	 * branches here are 0 to 10, 12 to 14, 24 and 32 to 34, so any other value draws only the box
	 * and handles no panel input.
	 */
	public static int loginState = 0;
	/**
	 * Heading for state 1, written by showWorldWarning.
	 */
	public static String headline = "";
	/**
	 * Message lines shared by several states; setMessage and showWorldWarning write them, and each
	 * state chooses where they are drawn.
	 */
	public static String infoLine1 = "";
	public static String infoLine2 = "";
	public static String infoLine3 = "";
	/**
	 * When empty, the play text sits at originY + 247 on the large button; otherwise it moves up
	 * to originY + 234 and this note is drawn below it.
	 */
	public static String welcomeNote = "";
	/**
	 * Hover flags for the two state-2 radios; handleInput sets them from the pointer each call and
	 * drawLogin picks the hover sprite from them.
	 */
	public static boolean rememberHover = false;
	public static boolean hideHover = false;
	/**
	 * 0 routes typing to the username, 1 to the password; it also decides which field shows the
	 * blinking bar.
	 */
	public static int focusField = 0;
	/**
	 * Characters accepted into username and password; handleInput tests membership with indexOf or
	 * a loop over its characters.
	 */
	public static final String validChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"\u00ef\u00bf\u00bd$%^&*()-_=+[{]};:'@#~,<.>/?\\| ";
	/**
	 * Only these characters may be appended to the PIN.
	 */
	public static final String digitChars = "1234567890";
	/**
	 * When true, drawLogin paints the world list instead of the login panel and handleInput passes
	 * control to handleWorldSelect; openLogin sets it and closing the list clears it.
	 */
	public static boolean inLoginForm = false;
	/**
	 * Index into Game.entries of the selectable world under the pointer during the last list draw,
	 * or -1; each list draw clears it first, so a stale hover cannot be clicked.
	 */
	public static int hoveredSlot = -1;
	/**
	 * First visible column of the world list; each column holds rowCount entries, so drawing
	 * starts at entry rowCount * pageIndex.
	 */
	public static int pageIndex = 0;
	/**
	 * Columns lying past the visible ones, so pageIndex may range from 0 to pageCount; recomputed
	 * on each list draw and zeroed by openLogin.
	 */
	public static int pageCount = 0;
	/**
	 * Set to one second after the first handleInput call that passes game state 5, and moved up to
	 * the first ready time if that comes later; -1 means unset.
	 */
	public static long retryTime = -1L;
	/**
	 * Time at which handleInput first saw Client.isReady() true; it is recorded only while still
	 * -1, so only once.
	 */
	public static long firstConnectTime = -1L;
	/**
	 * Files countLoadedSprites checks in the media group; init decodes title.jpg directly.
	 */
	public static String[] backgroundFiles = {"title.jpg"};
	/**
	 * Twenty sprite names counted by countLoadedSprites; with one background file and two extra
	 * logos the count can reach 23.
	 */
	public static final String[] loginSpriteNames =
		{"logo", "logo_deadman_mode", "logo_seasonal_mode", "titlebox", "titlebutton", "titlebutton_alt", "titlebutton_large", "play_now_text", "titlebutton_wide42,1", "runes", "title_mute", "title_radio_buttons,0", "title_radio_buttons,2", "title_radio_buttons,4", "title_radio_buttons,6", "sl_back", "sl_flags", "sl_arrows", "sl_stars", "sl_button"};
	/**
	 * Counted only when their group exists in the sprite archive, so an archive lacking them still
	 * reports the others.
	 */
	public static final String[] extraLogos = {"logo_speedrunning", "logo_ugc_world"};

	// A token of -776631127 stops drawing at each guarded point.
	public static void drawLogin(Sprite font, Sprite smallFont, Sprite altFont, int token) {
		// The viewport size is refreshed first so the layout is centred on the current size.
		// Example: width 1025 gives x = 130, panelX = 334 and originX = 514, the same fields
		// handleInput hit-tests against.
		Client.refreshScreenSize();
		int x = (Viewport.width - 765) / 2;
		offsetX = x;
		panelX = x + 204;
		originX = x + 384;
		// Vertical gap between list rows; it stays 5 unless the spare height per gap falls to 5 or
		// less.
		int rowGap = 5;

		if (inLoginForm) {
			if (token != -776631127) {
				// World-list sprites load once on demand; each stays null when missing, and the
				// drawing below checks each before use.
				if (Game.backSprites == null) {
					CacheGroup cacheGroup = Game.titleArchive;
					IndexedSprite[] backSprites;
					// sl_back is read as a sprite array through its group and file id; when absent
					// it stays null and the whole grid is skipped, leaving only the header.
					if (!cacheGroup.containsFile("sl_back", "")) {
						backSprites = null;
					} else {
						int groupId = cacheGroup.getGroupId("sl_back");
						backSprites = Game.loadSpriteArray(cacheGroup, groupId, cacheGroup.getFileId(groupId, ""));
					}

					Game.backSprites = backSprites;
				}

				if (Game.flagSprites == null) {
					Game.flagSprites = Game.loadSpriteSet(Game.titleArchive, "sl_flags");
				}

				if (Game.arrowSprites == null) {
					if (token == -776631127) {
						return;
					}
					Game.arrowSprites = Game.loadSpriteSet(Game.titleArchive, "sl_arrows");
				}

				if (Game.starSprites == null) {
					Game.starSprites = Game.loadSpriteSet(Game.titleArchive, "sl_stars");
				}

				if (Game.leftArrow == null) {
					Game.leftArrow = Game.loadSprite(Game.titleArchive, "leftarrow");
				}

				if (Game.rightArrow == null) {
					Game.rightArrow = Game.loadSprite(Game.titleArchive, "rightarrow");
				}

				// The whole viewport is cleared to black before the 23-pixel header, since the
				// list does not paint the title background.
				Rasterizer2D.fillRect(0, 0, Client.instance.frame.getViewport().width, Client.instance.frame.getViewport().height, 0);
				Rasterizer2D.fillGradient(offsetX, 0, 125, 23, 12425273, 9135624);
				Rasterizer2D.fillGradient(offsetX + 125, 0, 640, 23, 5197647, 2697513);
				font.drawTextCentered(offsetX + 62, 15, 0, -1, "Select a world");
				// The legend pairs star 1 with the members label and star 0 with the free label.
				IndexedSprite2[] starSprites = Game.starSprites;
				if (starSprites != null) {
					if (token == -776631127) {
						return;
					}
					starSprites[1].drawClipped(offsetX + 140, 1);
					smallFont.drawText(offsetX + 152, 10, 16777215, -1, "Members only world");
					Game.starSprites[0].drawClipped(offsetX + 140, 12);
					smallFont.drawText(offsetX + 152, 21, 16777215, -1, "Free world");
				}

				// Each of the four headers (World, Players, Location, Type, sort keys 0 to 3) gets
				// two arrows 15 pixels apart: sprite 2 replaces 0 when that key is primary with
				// direction 0, and sprite 3 replaces 1 when it is primary with direction 1.
				// handleWorldSelect hit-tests the same x positions.
				IndexedSprite2[] sortSprites = Game.arrowSprites;
				if (sortSprites != null) {
					int worldLeft = offsetX;
					int drawX = worldLeft + 280;
					if (SortableEntry.sortKeys[0] == 0) {
						if (token == -776631127) {
							return;
						}
						if (SortableEntry.sortDirections[0] == 0) {
							sortSprites[2].drawClipped(drawX, 4);
						} else {
							sortSprites[0].drawClipped(drawX, 4);
						}
					} else {
						sortSprites[0].drawClipped(drawX, 4);
					}

					if (SortableEntry.sortKeys[0] == 0 && SortableEntry.sortDirections[0] == 1) {
						Game.arrowSprites[3].drawClipped(worldLeft + 295, 4);
					} else {
						Game.arrowSprites[1].drawClipped(worldLeft + 295, 4);
					}

					font.drawText(worldLeft + 312, 17, 16777215, -1, "World");
					int playersLeft = offsetX;
					int drawX2 = playersLeft + 390;
					if (SortableEntry.sortKeys[0] == 1 && SortableEntry.sortDirections[0] == 0) {
						Game.arrowSprites[2].drawClipped(drawX2, 4);
					} else {
						Game.arrowSprites[0].drawClipped(drawX2, 4);
					}

					if (SortableEntry.sortKeys[0] == 1 && SortableEntry.sortDirections[0] == 1) {
						Game.arrowSprites[3].drawClipped(playersLeft + 405, 4);
					} else {
						Game.arrowSprites[1].drawClipped(playersLeft + 405, 4);
					}

					font.drawText(playersLeft + 422, 17, 16777215, -1, "Players");
					int locationLeft = offsetX;
					int drawX3 = locationLeft + 500;
					if (SortableEntry.sortKeys[0] == 2) {
						if (token == -776631127) {
							return;
						}
						if (SortableEntry.sortDirections[0] == 0) {
							Game.arrowSprites[2].drawClipped(drawX3, 4);
						} else {
							Game.arrowSprites[0].drawClipped(drawX3, 4);
						}
					} else {
						Game.arrowSprites[0].drawClipped(drawX3, 4);
					}

					if (SortableEntry.sortKeys[0] == 2 && SortableEntry.sortDirections[0] == 1) {
						Game.arrowSprites[3].drawClipped(locationLeft + 515, 4);
					} else {
						Game.arrowSprites[1].drawClipped(locationLeft + 515, 4);
					}

					font.drawText(locationLeft + 532, 17, 16777215, -1, "Location");
					int typeLeft = offsetX;
					int drawX4 = typeLeft + 610;
					if (SortableEntry.sortKeys[0] == 3 && SortableEntry.sortDirections[0] == 0) {
						Game.arrowSprites[2].drawClipped(drawX4, 4);
					} else {
						Game.arrowSprites[0].drawClipped(drawX4, 4);
					}

					if (SortableEntry.sortKeys[0] == 3 && SortableEntry.sortDirections[0] == 1) {
						Game.arrowSprites[3].drawClipped(typeLeft + 625, 4);
					} else {
						Game.arrowSprites[1].drawClipped(typeLeft + 625, 4);
					}

					font.drawText(typeLeft + 642, 17, 16777215, -1, "Type");
				}

				// The cancel box spans offsetX + 708 to 758, the area handleWorldSelect treats as
				// closing the list.
				Rasterizer2D.fillRect(offsetX + 708, 4, 50, 16, 0);
				smallFont.drawTextCentered(offsetX + 733, 16, 16777215, -1, "Cancel");
				// Cleared before the grid so a hover from the previous frame cannot outlive it.
				hoveredSlot = -1;

				if (Game.backSprites != null) {
					// The grid starts at 24 rows by 7 columns and is shrunk by the loop below.
					int rows = 24;
					int columns = 7;

					// shrink the grid until it no longer gets smaller
					while (true) {
						int worldCount = SortableEntry.sortIndexA;
						int pageLimit;
						// Each pass drops a column if one fewer still holds every entry, then
						// drops up to two rows the same way, and stops once a pass changes
						// neither. Example: 10 worlds go 24x7, 22x6, 20x5, 18x4, 16x3, 14x2, 12x1,
						// 10x1 and then stay, giving one column of ten rows.
						if ((columns - 1) * rows >= worldCount) {
							pageLimit = columns - 1;
						} else {
							pageLimit = columns;
						}

						int rowCount;
						if ((rows - 1) * pageLimit >= worldCount) {
							if (token == -776631127) {
								return;
							}
							rowCount = rows - 1;
						} else {
							rowCount = rows;
						}

						if ((rowCount - 1) * pageLimit >= worldCount) {
							rowCount--;
						}

						if (rowCount == rows && pageLimit == columns) {
							// Cells are 88 by 19 pixels in a 765 by 480 area. Spare width split
							// over columns + 1 gives the column gap, capped at 5; spare height per
							// gap replaces rowGap only when it is 5 or less. For one column of
							// ten: freeWidth 677, gap 338 capped to 5, freeHeight 290, spare 26,
							// so rowGap stays 5.
							int freeWidth = 765 - pageLimit * 88;
							int arrowWidth = freeWidth / (pageLimit + 1);
							if (arrowWidth > 5) {
								arrowWidth = 5;
							}

							int freeHeight = 480 - 19 * rowCount;
							int spareGap = freeHeight / (rowCount + 1);
							if (spareGap <= 5) {
								rowGap = spareGap;
							}

							// Margins centre the grid; in the ten-world example marginX = 677 / 2
							// = 338 and marginY = (290 - 9 * 5) / 2 = 122.
							int marginX = (freeWidth - (pageLimit - 1) * arrowWidth) / 2;
							int marginY = (freeHeight - (rowCount - 1) * rowGap) / 2;
							// Columns needed, rounded up, minus columns shown; ten worlds in ten
							// rows need one column and show one, so pageCount is 0 and neither
							// arrow is drawn.
							pageCount = (worldCount + rowCount - 1) / rowCount - pageLimit;
							IndexedSprite2 leftArrow = Game.leftArrow;
							if (leftArrow != null && pageIndex > 0) {
								leftArrow.drawClipped(8, Viewport.height / 2 - Game.leftArrow.height3 / 2);
							}

							IndexedSprite2 rightArrow = Game.rightArrow;
							if (rightArrow != null && pageIndex < pageCount) {
								rightArrow.drawClipped(Viewport.width - Game.rightArrow.width3 - 8, Viewport.height / 2 - Game.rightArrow.height3 / 2);
							}

							// Rows start below the 23-pixel header; colX holds the running y of
							// the current cell and cellX its x.
							int topY = marginY + 23;
							int cellX = offsetX + marginX;
							int column = pageIndex;
							boolean hovering = false;
							int row = 0;
							int colX = topY;

							// Starting at rowCount * pageIndex skips the scrolled-past columns;
							// column counts absolute columns, so column - pageIndex is the visible
							// column index.
							for (int colIndex = rowCount * column; colIndex < SortableEntry.sortIndexA; ++colIndex) {
								if (token == -776631127) {
									return;
								}

								if (column - pageIndex >= pageLimit) {
									break;
								}

								SortableEntry world = Game.entries[colIndex];
								// level -1 shows OFF and values above 1980 show FULL; both are
								// excluded from hovering, so only other worlds can be picked.
								String members = Integer.toString(world.level);
								int level = world.level;
								boolean selectable;
								if (level == -1) {
									members = "OFF";
									selectable = false;
								} else if (level <= 1980) {
									selectable = true;
								} else {
									members = "FULL";
									selectable = false;
								}

								Slot2 background;
								int idColour;
								// The first matching test picks the background, so this order is a
								// priority: static, flag 0x10000, hidden, locked, flag 4,
								// selectable, big. Each has one slot for enabled worlds and one
								// otherwise, and only hidden worlds get a red id.
								if (world.isStatic()) {
									if (world.isEnabled()) {
										if (token == -776631127) {
											return;
										}
										background = Slot2.NINE;
									} else {
										background = Slot2.EIGHT;
									}
									idColour = 0;
								} else if ((0x10000 & world.flags) != 0) {
									if (world.isEnabled()) {
										if (token == -776631127) {
											return;
										}
										background = Slot2.FIFTEEN;
									} else {
										background = Slot2.FOURTEEN;
									}
									idColour = 0;
								} else if (world.isHidden()) {
									if (world.isEnabled()) {
										background = Slot2.SEVEN;
									} else {
										background = Slot2.SIX;
									}
									idColour = 16711680;
								} else {
									if (world.isLocked()) {
										if (world.isEnabled()) {
											background = Slot2.ELEVEN;
										} else {
											background = Slot2.TEN;
										}
									} else if ((4 & world.flags) != 0) {
										if (world.isEnabled()) {
											background = Slot2.FIVE;
										} else {
											background = Slot2.FOUR;
										}
									} else if (world.isSelectable()) {
										if (world.isEnabled()) {
											if (token == -776631127) {
												return;
											}
											background = Slot2.THIRTEEN;
										} else {
											background = Slot2.TWELVE;
										}
									} else if (world.isBig()) {
										if (world.isEnabled()) {
											background = Slot2.SEVENTEEN;
										} else {
											background = Slot2.SIXTEEN;
										}
									} else {
										background = null;
									}
									idColour = 0;
								}

								// Slots past the end of the loaded sl_back array, and worlds
								// matching no test, fall back to ONE_ALT or ZERO_ALT by the
								// enabled flag.
								if (background != null) {
									if (token == -776631127) {
										return;
									}
									if (background.value >= Game.backSprites.length) {
										background = world.isEnabled() ? Slot2.ONE_ALT : Slot2.ZERO_ALT;
									}
								} else {
									background = world.isEnabled() ? Slot2.ONE_ALT : Slot2.ZERO_ALT;
								}

								// A cell counts as hovered when the pointer is inside its 88 by 19
								// box and the world is selectable; it is then drawn with draw
								// instead of drawOpaque and its index kept for the click handler.
								int mouseX = GameStateListener.stateB;
								if (mouseX >= cellX) {
									if (token == -776631127) {
										return;
									}
									int mouseY = GameStateListener.stateC;
									if (mouseY >= colX && mouseX < 88 + cellX && mouseY < 19 + colX && selectable) {
										hoveredSlot = colIndex;
										Game.backSprites[background.value].draw(cellX, colX);
										hovering = true;
									} else {
										Game.backSprites[background.value].drawOpaque(cellX, colX);
									}
								} else {
									Game.backSprites[background.value].drawOpaque(cellX, colX);
								}

								IndexedSprite2[] flagSprites = Game.flagSprites;
								if (flagSprites != null) {
									// Enabled worlds use the second half of the flag set; priority
									// then offsets within that half.
									flagSprites[(world.isEnabled() ? Game.flagSprites.length / 2 : 0) + world.priority].drawClipped(cellX + 29, colX);
								}

								String id = Integer.toString(world.order);
								int textY = colX + 14;
								font.drawTextCentered(cellX + 15, textY, idColour, -1, id);
								smallFont.drawTextCentered(cellX + 60, textY, 268435455, -1, members);
								// Move down one cell plus the row gap; after rowCount rows, wrap
								// to the top of the next column, 88 plus the column gap to the
								// right.
								colX = 19 + rowGap + colX;
								row++;
								if (row >= rowCount) {
									cellX = 88 + arrowWidth + cellX;
									column++;
									colX = topY;
									row = 0;
								}
							}

							// Tooltip with the hovered world's name, centred on the pointer x and
							// placed 25 pixels below it; if its bottom would pass y 480 it is
							// moved to end 25 pixels above the pointer. Width is text width + 6,
							// height font height + 8.
							if (hovering && token != -776631127) {
								int boxWidth = smallFont.stringWidth(Game.entries[hoveredSlot].name) + 6;
								int boxHeight = smallFont.height + 8;
								int mouseY = GameStateListener.stateC;
								int boxY = mouseY + 25;
								if (boxHeight + boxY > 480) {
									if (token == -776631127) {
										return;
									}
									mouseY -= 25;
									boxY = mouseY - boxHeight;
								}

								int mouseX = GameStateListener.stateB;
								int halfWidth = boxWidth / 2;
								Rasterizer2D.fillRect(mouseX - halfWidth, boxY, boxWidth, boxHeight, 16777120);
								Rasterizer2D.drawRect(GameStateListener.stateB - halfWidth, boxY, boxWidth, boxHeight, 0);
								String name = Game.entries[hoveredSlot].name;
								smallFont.drawTextCentered(GameStateListener.stateB, smallFont.height + boxY + 4, 0, -1, name);
								return;
							}

							return;
						}

						// The shrunk size feeds the next pass.
						rows = rowCount;
						columns = pageLimit;
					}
				}
			}
		} else {
			// Cleared in state 2 during the off phase of the blink, hiding the password bar.
			boolean cursorVisible = true;
			Game.titleBackground.drawOpaque(x, 0);
			Game.blankSprite.drawOpaque(offsetX + 382, 0);
			IndexedSprite2 logo = Game.logo;
			// The logo is centred on offsetX + 382, 18 pixels from the top.
			logo.drawClipped(offsetX + 382 - logo.width3 / 2, 18);
			int gameState = Client.gameState;
			// Load bar for game states 0 and 5: two outlines, then loadProgress * 3 pixels filled
			// and the rest of the 300 pixels black, with statusMessage centred over it.
			if (gameState == 0 || gameState == 5) {
				font.drawTextCentered(panelX + 180, 225, 16777215, -1, "Emberfall is loading - please wait...");
				Rasterizer2D.drawRect(panelX + 28, 233, 304, 34, 9179409);
				Rasterizer2D.drawRect(panelX + 29, 234, 302, 32, 0);
				Rasterizer2D.fillRect(panelX + 30, 235, loadProgress * 3, 30, 9179409);
				int filled = loadProgress * 3;
				Rasterizer2D.fillRect(panelX + 30 + filled, 235, 300 - filled, 30, 0);
				font.drawTextCentered(panelX + 180, 256, 16777215, -1, statusMessage);
			}

			// Game state 20 shows the connecting box with read-only credentials; login states 4,
			// 10 and 1 leave out the credential lines.
			if (Client.gameState == 20) {
				IndexedSprite2 box = titleBox;
				box.drawClipped(panelX + 180 - box.width3 / 2, 271 - box.height3 / 2);
				font.drawTextCentered(panelX + 180, 201, 15257487, 0, infoLine1);
				font.drawTextCentered(panelX + 180, 216, 15257487, 0, infoLine2);
				font.drawTextCentered(panelX + 180, 231, 15257487, 0, infoLine3);
				if (loginState != 4 && loginState != 10 && loginState != 1) {
					font.drawText(panelX + 70, 253, 16777215, 0, "Login: ");
					String shownName = getDisplayedUsername();

					// Here the name is cut from its end so its start stays visible, while the
					// password stars are cut from the front; both end up within 200 pixels.
					while (font.stringWidth(shownName) > 200) {
						if (token == -776631127) {
							return;
						}
						shownName = shownName.substring(0, shownName.length() - 1);
					}

					font.drawText(panelX + 110, 253, 16777215, 0, TextFormat.escapeTags(shownName));
					String stars = StringUtil.stars(password.length());

					while (font.stringWidth(stars) > 200) {
						stars = stars.substring(1);
					}

					font.drawText(panelX + 72, 268, 16777215, 0, "Password: " + stars);
				}
			}

			int panelState = Client.gameState;
			// The panel is drawn for game states 10, 11 and 50.
			boolean showPanel = panelState == 10 || panelState == 11;
			if (!showPanel) {
				if (token == -776631127) {
					return;
				}
				showPanel = panelState == 50;
			}

			if (showPanel) {
				titleBox.drawClipped(panelX, originY + 171);
				// handleInput tests these buttons at originX - 155 to -5 and +5 to +155; with
				// panelX = originX - 180 they line up with panelX + 27 and + 187.
				if (loginState == 0) {
					font.drawTextCentered(panelX + 180, originY + 251, 15257487, 0, "Welcome to Emberfall");
					int buttonY = originY + 271;
					button.drawClipped(panelX + 27, buttonY);
					font.drawTextWrapped("New User", panelX + 27, buttonY, 144, 40, 16777215, 0, 256, 1, 1, 0);
					button.drawClipped(panelX + 187, buttonY);
					font.drawTextWrapped("Existing User", panelX + 187, buttonY, 144, 40, 16777215, 0, 256, 1, 1, 0);
				} else if (loginState == 1) {
					font.drawTextCentered(panelX + 180, 201, 15257487, 0, headline);
					font.drawTextCentered(panelX + 180, originY + 236, 16777215, 0, infoLine1);
					font.drawTextCentered(panelX + 180, originY + 251, 16777215, 0, infoLine2);
					font.drawTextCentered(panelX + 180, originY + 266, 16777215, 0, infoLine3);
					button.drawClipped(panelX + 27, originY + 301);
					font.drawTextCentered(panelX + 100, originY + 326, 16777215, 0, "Continue");
					button.drawClipped(panelX + 187, originY + 301);
					font.drawTextCentered(panelX + 260, originY + 326, 16777215, 0, "Cancel");
				} else if (loginState == 2) {
					font.drawTextCentered(originX, originY + 201, 15257487, 0, infoLine1);
					font.drawTextCentered(originX, originY + 216, 15257487, 0, infoLine2);
					font.drawTextCentered(originX, originY + 231, 15257487, 0, infoLine3);
					int loginY = originY + 253;
					font.drawText(originX - 110, loginY, 16777215, 0, "Login: ");
					String usernameStr = getDisplayedUsername();

					// The state-2 name drops leading characters so its end stays visible; the bar
					// is appended after escaping so its colour tag keeps working.
					while (font.stringWidth(usernameStr) > 200) {
						usernameStr = usernameStr.substring(1);
					}

					// The bar shows only while the username has focus and Client.cycle % 40 is
					// below 20, so it blinks with a 40-cycle period.
					usernameStr = TextFormat.escapeTags(usernameStr) + (focusField == 0 & Client.cycle % 40 < 20 ? Game.colorTag(15257487) + "|" : "");
					font.drawText(originX - 70, loginY, 16777215, 0, usernameStr);
					int passwordY = originY + 268;
					String pw = StringUtil.stars(password.length());

					while (font.stringWidth(pw) > 200) {
						pw = pw.substring(1);
					}

					boolean passwordFocused = focusField == 1;
					if (Client.cycle % 40 < 20) {
						if (token == -776631127) {
							return;
						}
					} else {
						cursorVisible = false;
					}

					pw = "Password: " + pw + (passwordFocused & cursorVisible ? Game.colorTag(15257487) + "|" : "");
					font.drawText(originX - 108, passwordY, 16777215, 0, pw);
					int checkY = originY + 277;
					int rememberX = originX - 117;
					IndexedSprite2 rememberBox;
					// The Remember radio reflects Client.cameraYaw2 and the Hide radio reflects
					// clientSettings.remember; the matching click areas in handleInput flip the
					// same flags.
					if (Client.cameraYaw2) {
						rememberBox = rememberHover ? Game.radioOnHover : radioOn;
					} else {
						rememberBox = rememberHover ? Game.radioOffHover : radioOff;
					}

					rememberBox.drawClipped(rememberX, checkY);
					int labelY = originY + 290;
					smallFont.drawText(rememberX + (rememberBox.width3 + 5), labelY, 15257487, 0, "Remember username");
					int hideX = originX + 24;
					IndexedSprite2 hideBox;
					if (Client.clientSettings.remember) {
						hideBox = hideHover ? Game.radioOnHover : radioOn;
					} else {
						hideBox = hideHover ? Game.radioOffHover : radioOff;
					}

					hideBox.drawClipped(hideX, checkY);
					smallFont.drawText(hideBox.width3 + 5 + hideX, labelY, 15257487, 0, "Hide username");
					button.drawClipped(originX - 153, originY + 301);
					font.drawTextCentered(originX - 80, originY + 326, 16777215, 0, "Login");
					button.drawClipped(originX + 7, originY + 301);
					font.drawTextCentered(originX + 80, originY + 326, 16777215, 0, "Cancel");
					int helpY = originY + 357;
					// helpPage 2 swaps the link text, and the measured text sets the clickable
					// width.
					if (helpPage != 2) {
						recoveryText = "Can't login? Click here.";
					} else {
						recoveryText = "Having trouble logging in?";
					}

					// Rebuilt every frame so the hit widths track the current font and text.
					loginHelpBounds = new PooledSlot(originX, helpY, smallFont.stringWidth(recoveryText), 11);
					troubleHelpBounds = new PooledSlot(originX, helpY, smallFont.stringWidth("Still having trouble logging in?"), 11);
					smallFont.drawTextCentered(originX, helpY, 16777215, 0, recoveryText);
				} else if (loginState == 3) {
					if (token == -776631127) {
						return;
					}
					font.drawTextCentered(panelX + 180, originY + 201, 15257487, 0, "Incorrect username or password.");
					smallFont.drawTextCentered(panelX + 180, originY + 221, 15257487, 0, "");
					smallFont.drawTextCentered(panelX + 180, originY + 241, 15257487, 0, "");
					button.drawClipped(panelX + 107, originY + 256);
					altFont.drawTextCentered(panelX + 180, originY + 281, 16777215, 0, "Try again");
					button.drawClipped(panelX + 107, originY + 306);
					altFont.drawTextCentered(panelX + 180, originY + 331, 16777215, 0, "Forgotten password?");
				} else if (loginState == 4) {
					font.drawTextCentered(panelX + 180, 201, 15257487, 0, "Authenticator");
					font.drawTextCentered(panelX + 180, originY + 236, 16777215, 0, infoLine1);
					font.drawTextCentered(panelX + 180, originY + 251, 16777215, 0, infoLine2);
					font.drawTextCentered(panelX + 180, originY + 266, 16777215, 0, infoLine3);
					int pinY = originY + 281;
					String pinStr = StringUtil.stars(Game.pinInput.length());
					// The PIN is shown as stars with the same 40-cycle blink.
					font.drawText(panelX + 72, pinY, 16777215, 0, "PIN: " + pinStr + (Client.cycle % 40 < 20 ? Game.colorTag(15257487) + "|" : ""));
					font.drawText(panelX + 171, originY + 273, 15257487, 0, "Trust this computer");
					int trustY = originY + 288;
					font.drawText(panelX + 171, trustY, 15257487, 0, "for 30 days: ");
					// The radio sits 15 pixels after the label and is raised by the font height so
					// its top aligns with the label's text.
					int boxX = font.stringWidth("for 30 days: ") + panelX + 171 + 15;
					int boxY = trustY - font.height;
					IndexedSprite2 trustBox;
					if (trustComputer) {
						if (token == -776631127) {
							return;
						}
						trustBox = radioOn;
					} else {
						trustBox = radioOff;
					}

					trustBox.drawClipped(boxX, boxY);
					button.drawClipped(panelX + 27, originY + 301);
					font.drawTextCentered(panelX + 100, originY + 326, 16777215, 0, "Continue");
					button.drawClipped(panelX + 187, originY + 301);
					font.drawTextCentered(panelX + 260, originY + 326, 16777215, 0, "Cancel");
					smallFont.drawTextCentered(panelX + 180, originY + 357, 16777215, 0, "Can't login? Click here.");
				} else if (loginState == 5) {
					font.drawTextCentered(panelX + 180, 201, 15257487, 0, "Forgotten your password?");
					altFont.drawTextCentered(panelX + 180, originY + 221, 15257487, 0, infoLine1);
					altFont.drawTextCentered(panelX + 180, originY + 236, 15257487, 0, infoLine2);
					altFont.drawTextCentered(panelX + 180, originY + 251, 15257487, 0, infoLine3);
					int inputY = originY + 280;
					font.drawText(panelX + 35, inputY, 16777215, 0, "Username/email: ");
					String user = getDisplayedUsername();

					while (font.stringWidth(user) > 174) {
						user = user.substring(1);
					}

					user = TextFormat.escapeTags(user);
					font.drawText(panelX + 146, inputY, 16777215, 0, user + (Client.cycle % 40 < 20 ? Game.colorTag(15257487) + "|" : ""));
					button.drawClipped(panelX + 27, originY + 301);
					font.drawTextCentered(panelX + 100, originY + 326, 16777215, 0, "Recover");
					button.drawClipped(panelX + 187, originY + 301);
					font.drawTextCentered(panelX + 260, originY + 326, 16777215, 0, "Back");
					smallFont.drawTextCentered(originX, originY + 356, 268435455, 0, "Still having trouble logging in?");
				} else if (loginState == 6) {
					font.drawTextCentered(panelX + 180, 201, 15257487, 0, infoLine1);
					font.drawTextCentered(panelX + 180, 216, 15257487, 0, infoLine2);
					font.drawTextCentered(panelX + 180, 231, 15257487, 0, infoLine3);
					button.drawClipped(panelX + 107, originY + 301);
					font.drawTextCentered(panelX + 180, originY + 326, 16777215, 0, "Back");
				} else if (loginState == 7) {
					if (token == -776631127) {
						return;
					}
					// The editable date form appears only when Game.dobFormEnabled is set and the
					// account is not locked; otherwise a prompt leads to the set-date page.
					if (Game.dobFormEnabled && !Client.accountLocked) {
						if (token == -776631127) {
							return;
						}
						font.drawTextCentered(originX, originY + 201, 15257487, 0, infoLine1);
						font.drawTextCentered(originX, originY + 216, 15257487, 0, infoLine2);
						font.drawTextCentered(originX, originY + 231, 15257487, 0, infoLine3);
						int digitX = originX - 150;
						int digitTop = originY + 241;

						// Eight 30-pixel boxes: the step is 35, or 50 after boxes 1 and 3 where a
						// slash is drawn, the same spacing slotAt uses to map a click back to a
						// box.
						for (int digitIndex = 0; digitIndex < 8; ++digitIndex) {
							if (token == -776631127) {
								return;
							}
							button.drawScaled(digitX, digitTop, 30, 40);
							boolean selected = selectedDigit == digitIndex;
							boolean blinkOn;
							if (Client.cycle % 40 < 20) {
								if (token == -776631127) {
									return;
								}
								blinkOn = true;
							} else {
								blinkOn = false;
							}

							String value = dateDigits[digitIndex];
							String digit = (value == null ? "" : value) + (selected & blinkOn ? Game.colorTag(15257487) + "|" : "");
							int textY = originY + 268;
							font.drawText(digitX + 10, textY, 16777215, 0, digit);
							if (digitIndex != 1) {
								if (token == -776631127) {
									return;
								}
								if (digitIndex != 3) {
									digitX += 35;
									continue;
								}
							}

							font.drawText(digitX + 37, textY, 16777215, 0, TextFormat.escapeTags("/"));
							digitX += 50;
						}

						button.drawClipped(originX - 153, originY + 301);
						font.drawTextCentered(originX - 80, originY + 326, 16777215, 0, "Submit");
						button.drawClipped(originX + 7, originY + 301);
						font.drawTextCentered(originX + 80, originY + 326, 16777215, 0, "Cancel");
					} else {
						font.drawTextCentered(panelX + 180, originY + 216, 15257487, 0, "Your date of birth isn't set.");
						altFont.drawTextCentered(panelX + 180, originY + 231, 15257487, 0, "Please verify your account status by");
						altFont.drawTextCentered(panelX + 180, originY + 246, 15257487, 0, "setting your date of birth.");
						button.drawClipped(panelX + 27, originY + 301);
						font.drawTextCentered(panelX + 100, originY + 326, 16777215, 0, "Set Date of Birth");
						button.drawClipped(panelX + 187, originY + 301);
						font.drawTextCentered(panelX + 260, originY + 326, 16777215, 0, "Back");
					}
				} else if (loginState == 8) {
					font.drawTextCentered(panelX + 180, originY + 216, 15257487, 0, "Sorry, but your account is not eligible to play.");
					altFont.drawTextCentered(panelX + 180, originY + 231, 15257487, 0, "For more information, please take a look at");
					altFont.drawTextCentered(panelX + 180, originY + 246, 15257487, 0, "our privacy policy.");
					button.drawClipped(panelX + 27, originY + 301);
					font.drawTextCentered(panelX + 100, originY + 326, 16777215, 0, "Privacy Policy");
					button.drawClipped(panelX + 187, originY + 301);
					font.drawTextCentered(panelX + 260, originY + 326, 16777215, 0, "Back");
				} else if (loginState == 9) {
					font.drawTextCentered(panelX + 180, originY + 221, 15257487, 0, infoLine1);
					font.drawTextCentered(panelX + 180, originY + 246, 15257487, 0, infoLine2);
					font.drawTextCentered(panelX + 180, originY + 271, 15257487, 0, infoLine3);
					button.drawClipped(panelX + 107, originY + 291);
					font.drawTextCentered(panelX + 180, originY + 316, 16777215, 0, "Try again");
				} else if (loginState == 10) {
					int centerX = panelX + 180;
					font.drawTextCentered(centerX, originY + 209, 15257487, 0, "Welcome to Emberfall");
					largeButton.drawClipped(panelX + 71, originY + 229);
					if (welcomeNote.isEmpty()) {
						playNowText.drawClipped(panelX + 132, originY + 247);
					} else {
						playNowText.drawClipped(panelX + 132, originY + 234);
						font.drawTextCentered(centerX, originY + 282, 15257487, 0, welcomeNote);
					}
				} else if (loginState == 12) {
					altFont.drawTextCentered(originX, originY + 216, 16777215, 0, "Before using this app, please read and accept our");
					altFont.drawTextCentered(originX, originY + 233, 16777215, 0, "<col=ffd200>terms of use</col>, <col=ffd200>privacy policy</col>, and <col=ffd200>end user licence</col>");
					altFont.drawTextCentered(originX, originY + 250, 16777215, 0, "<col=ffd200>agreement (EULA)</col>.");
					altFont.drawTextCentered(originX, originY + 267, 16777215, 0, "By accepting, you agree to these documents.");
					button.drawClipped(originX - 153, originY + 291);
					font.drawTextCentered(originX - 80, originY + 316, 16777215, 0, "Accept");
					button.drawClipped(originX + 7, originY + 291);
					font.drawTextCentered(originX + 80, originY + 316, 16777215, 0, "Decline");
				} else if (loginState == 13) {
					if (token == -776631127) {
						return;
					}
					altFont.drawTextCentered(panelX + 180, originY + 231, 16777215, 0, "You must accept our terms of use, privacy policy,");
					altFont.drawTextCentered(panelX + 180, originY + 251, 16777215, 0, "and end user licence agreement to continue.");
					button.drawClipped(panelX + 107, originY + 291);
					font.drawTextCentered(panelX + 180, originY + 316, 16777215, 0, "Back");
				} else if (loginState == 14) {
					int lineY = originY + 201;
					String line1;
					String line2 = "";
					String line3;
					// Unknown banReason values call resetToLogin(false) while drawing, so later
					// frames show state 2 or 10.
					switch (banReason) {
					case 0:
						line1 = "Your account has been involved";
						line3 = "";
						line2 = "in serious rule breaking.";
						break;
					case 1:
						line1 = "Your account has been locked due to";
						line2 = "suspicious activity.";
						line3 = "Please recover your account.";
						break;
					case 2:
						line1 = "The unpaid balance on your account needs";
						line2 = "to be resolved before you can play.";
						line3 = "Please visit the support page for assistance.";
						break;
					default:
						resetToLogin(false);
						line1 = "";
						line3 = "";
					}

					font.drawTextCentered(panelX + 180, lineY, 15257487, 0, line1);
					font.drawTextCentered(panelX + 180, originY + 221, 15257487, 0, line2);
					font.drawTextCentered(panelX + 180, originY + 241, 15257487, 0, line3);
					button.drawClipped(panelX + 107, originY + 256);
					// Reason 1 labels the first button for recovery; every other reason labels it
					// for appeals.
					if (banReason == 1) {
						font.drawTextCentered(panelX + 180, originY + 281, 16777215, 0, "Recover Account");
					} else {
						font.drawTextCentered(panelX + 180, originY + 281, 16777215, 0, "View Appeal Options");
					}
					button.drawClipped(panelX + 107, originY + 306);
					font.drawTextCentered(panelX + 180, originY + 331, 16777215, 0, "Back");
				} else if (loginState == 24) {
					if (token == -776631127) {
						return;
					}
					font.drawTextCentered(panelX + 180, originY + 221, 16777215, 0, infoLine1);
					font.drawTextCentered(panelX + 180, originY + 236, 16777215, 0, infoLine2);
					font.drawTextCentered(panelX + 180, originY + 251, 16777215, 0, infoLine3);
					button.drawClipped(panelX + 107, originY + 281);
					font.drawTextCentered(panelX + 180, originY + 306, 16777215, 0, "Ok");
				} else if (loginState == 32) {
					font.drawTextCentered(panelX + 180, originY + 216, 15257487, 0, "Your date of birth isn't set.");
					altFont.drawTextCentered(panelX + 180, originY + 231, 15257487, 0, "Please verify your account status by");
					altFont.drawTextCentered(panelX + 180, originY + 246, 15257487, 0, "setting your date of birth.");
					button.drawClipped(panelX + 27, originY + 301);
					font.drawTextCentered(panelX + 100, originY + 326, 16777215, 0, "Set Date of Birth");
					button.drawClipped(panelX + 187, originY + 301);
					font.drawTextCentered(panelX + 260, originY + 326, 16777215, 0, "Back");
				} else if (loginState == 33) {
					font.drawTextCentered(panelX + 180, originY + 201, 15257487, 0, infoLine1);
					smallFont.drawTextCentered(panelX + 180, originY + 221, 15257487, 0, infoLine2);
					smallFont.drawTextCentered(panelX + 180, originY + 241, 15257487, 0, infoLine3);
					button.drawClipped(panelX + 107, originY + 256);
					altFont.drawTextCentered(panelX + 180, originY + 281, 16777215, 0, "Download Launcher");
					button.drawClipped(panelX + 107, originY + 306);
					altFont.drawTextCentered(panelX + 180, originY + 331, 16777215, 0, "Back");
				} else if (loginState == 34) {
					font.drawTextCentered(panelX + 180, 201, 15257487, 0, infoLine1);
					smallFont.drawTextCentered(panelX + 180, 221, 15257487, 0, infoLine2);
					smallFont.drawTextCentered(panelX + 180, 241, 15257487, 0, infoLine3);
					button.drawClipped(panelX + 107, originY + 256);
					String switchLabel;
					// While a world is loading the button reads Loading..., and handleInput keeps
					// reopening the world list meanwhile.
					if (Game.loadingWorld != null) {
						if (token == -776631127) {
							return;
						}
						switchLabel = "Loading...";
					} else {
						switchLabel = "Switch World";
					}
					altFont.drawTextCentered(panelX + 180, originY + 281, 16777215, 0, switchLabel);
					button.drawClipped(panelX + 107, originY + 306);
					altFont.drawTextCentered(panelX + 180, originY + 331, 16777215, 0, "Back");
				}
			}

			// Fire is drawn on both sides, clipped to the 765-pixel layout; the previous clip is
			// saved and restored so later drawing keeps its own bounds.
			if (Client.gameState >= 10) {
				int[] saveClip = new int[4];
				Rasterizer2D.saveClip(saveClip);
				Rasterizer2D.setClip(offsetX, 0, offsetX + 765, Viewport.height);
				Game.fireEffect.draw(offsetX - 22, Client.cycle);
				Game.fireEffect.draw(offsetX + 659, Client.cycle);
				Rasterizer2D.loadClip(saveClip);
			}

			// The mute button sits at offsetX + 725, 50 pixels above the viewport bottom.
			muteButtons[Client.clientSettings.sound ? 1 : 0].drawClipped(offsetX + 725, Client.instance.frame.getViewport().height - 50);
			// The world switch button shows the current world id, and Loading... while
			// Game.loadingWorld is set.
			if (Client.gameState > 5 && token != -776631127 && Game.language == Language.ENGLISH && token != -776631127) {
				if (worldSwitchButton != null) {
					int left = offsetX;
					int bottom = Client.instance.frame.getViewport().height;
					worldSwitchButton.drawClipped(left + 5, bottom - 50);
					int textX = left + 55;
					font.drawTextCentered(textX, bottom - 35, 16777215, 0, "World " + Client.worldId);
					if (Game.loadingWorld != null) {
						smallFont.drawTextCentered(textX, bottom - 21, 16777215, 0, "Loading...");
						return;
					}

					smallFont.drawTextCentered(textX, bottom - 21, 16777215, 0, "Click to switch");
					return;
				}

				// When missing, the button is loaded now and drawn from the next frame.
				worldSwitchButton = Game.loadSprite(Game.titleArchive, "sl_button");
			}
		}
	}

	/**
	 * Replaces all three info lines at once; pass "" for a blank line.
	 */
	public static void setMessage(String string1, String string2, String string3) {
		infoLine1 = string1;
		infoLine2 = string2;
		infoLine3 = string3;
	}

	/**
	 * Handles one frame of title input: mute clicks in any state, timing bookkeeping, then mouse
	 * and queued keys for the current loginState, but panel handling only runs in game states 10
	 * and 11. Branches that read keys drain Client.keyboard with nextEntry; key code 84 submits,
	 * 13 backs out and 85 erases a character. Hit boxes are computed from panelX, originX and
	 * originY, so they follow the last drawLogin layout.
	 */
	public static void handleInput(Sprite font) {
		// Handed to Client.widgetRoot on the connect paths of states 1 and 10.
		TransitionType loginType = TransitionType.TYPE_BLEND;
		if (inLoginForm) {
			handleWorldSelect();
			return;
		}

		// The mute box spans offsetX + 715 to 765 across and a fixed 453 to 503 down; a toggle
		// saves settings, then calls MusicQueue.startFade when sound is on or Client.showMessage
		// when off.
		if (GameStateListener.flagA == 1 || GameStateListener.stateA == 0) {
			int clickX = GameStateListener.flagB;
			int left = offsetX;
			if (clickX >= left + 715) {
				int clickY = GameStateListener.flagC;
				if (clickY >= 453 && clickX < left + 765 && clickY < 503) {
					Client.clientSettings.sound ^= true;
					ItemDefinition.sendSettings();
					if (Client.clientSettings.sound) {
						MusicQueue.startFade(0, 0);
					} else {
						Client.showMessage(255, "scape main");
					}

					MusicQueue.songSlots.clear();
				}
			}
		}

		// Game state 5 stops here, before timing and panel handling.
		if (Client.gameState == 5) {
			return;
		}

		if (retryTime == -1L) {
			retryTime = Game.currentTimeMillis() + 1000L;
		}

		long now = Game.currentTimeMillis();
		if (Client.isReady() && firstConnectTime == -1L) {
			firstConnectTime = now;
			if (now > retryTime) {
				retryTime = now;
			}
		}

		// Only game states 10 and 11 reach the panel handling.
		if (Client.gameState != 10 && Client.gameState != 11) {
			return;
		}

		if (Game.language == Language.ENGLISH) {
			if (GameStateListener.flagA == 1 || GameStateListener.stateA == 0) {
				int left = offsetX;
				int bottom = Client.instance.frame.getViewport().height;
				int top = bottom - 50;
				int clickX = GameStateListener.flagB;
				// The world switch area is x offsetX + 5 to 105 and y from 50 to 15 above the
				// viewport bottom; clicking it, or any call while a world is loading, opens the
				// world list.
				if (clickX >= left + 5 && clickX <= left + 105) {
					int clickY = GameStateListener.flagC;
					if (clickY >= top && clickY <= bottom - 15) {
						openLogin();
						return;
					}
				}
			}

			if (Game.loadingWorld != null) {
				openLogin();
			}
		}

		// The click position is used when a button was pressed, else the pointer position; button
		// 2, and 4 when world switching is off, count as 1, and any nonzero stateA cancels the
		// click.
		int mouseButton = GameStateListener.flagA;
		int mouseX = GameStateListener.flagB;
		int mouseY = GameStateListener.flagC;
		if (mouseButton == 0) {
			mouseX = GameStateListener.stateB;
			mouseY = GameStateListener.stateC;
		}

		if (!Game.canSwitchWorld && mouseButton == 4) {
			mouseButton = 1;
		}

		if (mouseButton == 2) {
			mouseButton = 1;
		}

		if (GameStateListener.stateA != 0) {
			mouseButton = 0;
		}

		RingBuffer inputLoop = Client.keyboard;
		if (loginState == 0) {
			boolean enterPressed = false;

			// All queued keys are consumed, and any 84 among them acts like the Existing User
			// button.
			while (inputLoop.nextEntry()) {
				if (inputLoop.keyCode == 84) {
					enterPressed = true;
				}
			}

			int centerX = originX;
			int top = originY;
			// New User opens the account creation page.
			if (mouseButton == 1 && mouseX >= centerX - 155 && mouseX <= centerX - 5 && mouseY >= top + 271 && mouseY <= top + 311) {
				MenuActionHandler.openUrl(Client.buildServerUrl("secure", true) + "m=account-creation/g=oldscape/create_account_funnel.ws");
			}

			int existingX = originX;
			boolean existingClicked = mouseButton == 1 && mouseX >= existingX + 5 && mouseX <= existingX + 155 && mouseY >= top + 271 && mouseY <= top + 311;
			if (!existingClicked && !enterPressed) {
				return;
			}

			// When a world warning applies, showWorldWarning has moved to state 1; focus goes to
			// the password only when a remembered name is present. Otherwise the login form opens
			// directly.
			if (showWorldWarning()) {
				if (Client.cameraYaw2 && username != null && !username.isEmpty()) {
					focusField = 1;
				} else {
					focusField = 0;
				}

				Client.instance.frame.repaint();
				return;
			}

			resetToLogin(false);
			return;
		}

		if (loginState == 1) {
			// Confirming with stored credentials or a session token skips the form and connects
			// via game state 20; without them it opens the form. Cancel or key 13 restarts via
			// Game.startGame(true).
			boolean hasCredentials = Client.hasLoginCredentials() || Client.hasSessionToken();

			while (inputLoop.nextEntry()) {
				int keyCode = inputLoop.keyCode;
				if (keyCode == 84) {
					if (hasCredentials) {
						setMessage("", "Connecting to server...", "");
						Client.widgetRoot = loginType;
						Client.updateDisplayMode(false);
						Client.changeGameState(20);
						Client.instance.frame.resetLogin();
						return;
					}

					resetToLogin(false);
					return;
				}

				if (keyCode == 13) {
					Game.startGame(true);
					return;
				}
			}

			int btnX = originX;
			int btnY = originY;
			if (mouseButton == 1 && mouseX >= btnX - 155 && mouseX <= btnX - 5 && mouseY >= btnY + 301 && mouseY <= btnY + 341) {
				if (hasCredentials) {
					setMessage("", "Connecting to server...", "");
					Client.widgetRoot = loginType;
					Client.updateDisplayMode(false);
					Client.changeGameState(20);
					Client.instance.frame.resetLogin();
					return;
				}

				resetToLogin(false);
				return;
			}

			if (mouseButton == 1 && mouseX >= btnX + 5 && mouseX <= btnX + 155 && mouseY >= btnY + 301 && mouseY <= btnY + 341) {
				Game.startGame(true);
				return;
			}
			return;
		}

		String charset = validChars;
		if (loginState == 2) {
			int fieldTop = originY;
			// Focus is chosen by y band alone: 241 to 254 for the name row, 256 to 269 for the
			// password row, at any x.
			if (mouseButton == 1 && mouseY >= fieldTop + 241 && mouseY < fieldTop + 255) {
				focusField = 0;
				Client.instance.frame.repaint();
			}

			if (mouseButton == 1 && mouseY >= fieldTop + 256 && mouseY < fieldTop + 270) {
				focusField = 1;
				Client.instance.frame.repaint();
			}

			int helpTop = originY;
			int helpBottom = helpTop + 361;
			PooledSlot helpBounds = loginHelpBounds;
			if (helpBounds != null) {
				int halfWidth = helpBounds.width / 2;
				if (mouseButton == 1) {
					int centerX = helpBounds.x;
					// The help link is hit when the click is within half the text width of its
					// centre and in the band under the buttons.
					if (mouseX >= centerX - halfWidth && mouseX <= centerX + halfWidth && mouseY >= helpTop + 346 && mouseY < helpBottom) {
						int page = helpPage;
						if (page == 1) {
							MenuActionHandler.openUrl("https://support.runescape.com/hc/en-gb/articles/360001552065");
							return;
						}

						if (page == 2) {
							MenuActionHandler.openUrl("https://support.runescape.com/hc/en-gb");
						}
					}
				}
			}

			int btnX = originX;
			int btnY = originY;
			// Login trims the name and requires both fields non-empty before game state 20; an
			// empty field only sets a message.
			if (mouseButton == 1 && mouseX >= btnX - 155 && mouseX <= btnX - 5 && mouseY >= btnY + 301 && mouseY <= btnY + 341) {
				username = username.trim();
				Client.flushOutput();
				if (username.isEmpty()) {
					setMessage("", "Please enter your username/email address.", "");
					return;
				}

				if (password.isEmpty()) {
					setMessage("", "Please enter your password.", "");
					return;
				}

				setMessage("", "Connecting to server...", "");
				Client.updateDisplayMode(false);
				Client.changeGameState(20);
				Client.instance.frame.resetLogin();
				return;
			}

			int cancelX = panelX;
			// Cancel returns to state 0 and clears name, password, PIN and the trust flag.
			if (mouseButton == 1 && mouseX >= cancelX + 185 && mouseX <= cancelX + 335 && mouseY >= btnY + 301 && mouseY <= btnY + 341) {
				setState(0);
				username = "";
				Client.flushOutput();
				password = "";
				Game.pinValue = 0;
				Game.pinInput = "";
				trustComputer = true;
			}

			int rememberX = originX - 117;
			int rememberY = originY + 277;
			// Remember radio: turning it off also forgets the stored username and saves settings.
			boolean hoverX = mouseX >= rememberX && mouseX < Game.radioWidth + rememberX && mouseY >= rememberY && mouseY < Game.radioHeight + rememberY;
			rememberHover = hoverX;
			if (mouseButton == 1 && hoverX) {
				boolean wasRemembering = Client.cameraYaw2;
				Client.cameraYaw2 = !wasRemembering;
				if (wasRemembering && Client.clientSettings.username != null) {
					Client.clientSettings.username = null;
					ItemDefinition.sendSettings();
				}
			}

			int hideX = originX + 24;
			int hideY = originY + 277;
			// Hide radio: once it turns off, the typed and stored usernames are cleared and focus
			// moves to the name field.
			boolean hideOver = mouseX >= hideX && mouseX < Game.radioWidth + hideX && mouseY >= hideY && mouseY < Game.radioHeight + hideY;
			hideHover = hideOver;
			if (mouseButton == 1 && hideOver) {
				Client.clientSettings.remember ^= true;
				ItemDefinition.sendSettings();
				if (!Client.clientSettings.remember) {
					username = "";
					Client.flushOutput();
					Client.clientSettings.username = null;
					ItemDefinition.sendSettings();
					if (Client.cameraYaw2 && username != null && !username.isEmpty()) {
						focusField = 1;
					} else {
						focusField = 0;
					}

					Client.instance.frame.repaint();
				}
			}

			// Key 13 resets the form like Cancel but keeps reading the queue, so later keys in the
			// same batch land in the cleared form.
			while (inputLoop.nextEntry()) {
				int keyCode = inputLoop.keyCode;
				if (keyCode == 13) {
					setState(0);
					username = "";
					Client.flushOutput();
					password = "";
					Game.pinValue = 0;
					Game.pinInput = "";
					trustComputer = true;
					continue;
				}

				int field = focusField;
				if (field == 0) {
					char c = inputLoop.keyChar;

					for (int test = 0; test < charset.length() && c != charset.charAt(test); ++test) {
					}

					// Key 85 removes the last character of the name.
					if (inputLoop.keyCode == 85 && !username.isEmpty()) {
						username = username.substring(0, username.length() - 1);
						Client.flushOutput();
					}

					int nextCode = inputLoop.keyCode;
					// Key 84 or 80 in the name field moves focus to the password without
					// submitting.
					if (nextCode == 84 || nextCode == 80) {
						focusField = 1;
					}

					// Names are capped below 320 characters.
					if (charset.indexOf(inputLoop.keyChar) != -1 && username.length() < 320) {
						username = username + inputLoop.keyChar;
						Client.flushOutput();
					}
					continue;
				}

				if (field == 1) {
					// In the password field 84 or 80 moves focus back to the name, and 84 also
					// runs the same checks as the Login button.
					if (keyCode == 85 && !password.isEmpty()) {
						password = password.substring(0, password.length() - 1);
					} else {
						int nextCode = inputLoop.keyCode;
						if (nextCode == 84 || nextCode == 80) {
							focusField = 0;
							if (nextCode == 84) {
								username = username.trim();
								Client.flushOutput();
								if (username.isEmpty()) {
									setMessage("", "Please enter your username/email address.", "");
									return;
								}

								if (password.isEmpty()) {
									setMessage("", "Please enter your password.", "");
									return;
								}

								setMessage("", "Connecting to server...", "");
								Client.updateDisplayMode(false);
								Client.changeGameState(20);
								Client.instance.frame.resetLogin();
								return;
							}
						}
					}

					// anything but a paste shortcut types a password character
					if (!inputLoop.isFlagSet(82) && !inputLoop.isFlagSet(87) || inputLoop.keyCode != 67) {
						// Password characters must pass Game.isAllowedChar and the charset, and
						// the password is capped at 20 characters.
						if (Game.isAllowedChar(inputLoop.keyChar) && charset.indexOf(inputLoop.keyChar) != -1 && password.length() < 20) {
							password = password + inputLoop.keyChar;
						}
						continue;
					}

					Wrapper wrapper = PlatformServices.get().getWrapper();
					wrapper.getClipboard();
					if (20 - password.length() <= 0) {
						continue;
					}

					throw new RuntimeException("Stub!");
				}
			}
		} else if (loginState == 3) {
			int left = panelX;
			int top = originY;
			// Try again restarts via Game.startGame(false); the second button opens the help
			// article.
			if (mouseButton == 1 && mouseX >= left + 105 && mouseX <= left + 255 && mouseY >= top + 256 && mouseY <= top + 296) {
				Game.startGame(false);
			}

			int left2 = panelX;
			int top2 = originY;
			if (mouseButton == 1 && mouseX >= left2 + 105 && mouseX <= left2 + 255 && mouseY >= top2 + 306 && mouseY <= top2 + 346) {
				MenuActionHandler.openUrl("https://support.runescape.com/hc/en-gb/articles/360001552065");
				return;
			}
		} else if (loginState == 4) {
			int left = panelX;
			int top = originY;
			// Continue needs exactly six PIN characters; it stores the parsed number, clears the
			// input and moves to game state 20.
			if (mouseButton == 1 && mouseX >= left + 25 && mouseX <= left + 175 && mouseY >= top + 301 && mouseY <= top + 341) {
				if (Game.pinInput.length() != 6) {
					setMessage("", "Please enter a 6-digit PIN.", "");
					Client.instance.frame.resetLogin();
					return;
				}

				Game.pinValue = Integer.parseInt(Game.pinInput);
				Game.pinInput = "";
				Client.updateDisplayMode(true);
				setMessage("", "Connecting to server...", "");
				Client.changeGameState(20);
				Client.instance.frame.resetLogin();
				return;
			}

			// The trust toggle area uses absolute y 263 to 296, not offsets from originY.
			if (mouseButton == 1 && mouseX >= left + 171 && mouseX <= left + 310 && mouseY >= 263 && mouseY <= 296) {
				trustComputer ^= true;
			}

			if (mouseButton == 1 && mouseX >= left + 146 && mouseX <= left + 214 && mouseY >= 351 && mouseY <= 363) {
				MenuActionHandler.openUrl("https://support.runescape.com/hc/en-gb/articles/360001552065");
			}

			int cancelX = panelX;
			if (mouseButton == 1 && mouseX >= cancelX + 185 && mouseX <= cancelX + 335 && mouseY >= top + 301 && mouseY <= top + 341) {
				setState(0);
				username = "";
				Client.flushOutput();
				password = "";
				Game.pinValue = 0;
				Game.pinInput = "";
			}

			// Only digitChars characters are appended, up to six; key 84 submits through
			// submitPin, which unlike the button does not call frame.resetLogin.
			while (inputLoop.nextEntry()) {
				boolean isDigit = false;

				for (int testX = 0; testX < digitChars.length(); ++testX) {
					if (inputLoop.keyChar == digitChars.charAt(testX)) {
						isDigit = true;
						break;
					}
				}

				int keyCode = inputLoop.keyCode;
				if (keyCode == 13) {
					setState(0);
					username = "";
					Client.flushOutput();
					password = "";
					Game.pinValue = 0;
					Game.pinInput = "";
				} else {
					if (keyCode == 85 && !Game.pinInput.isEmpty()) {
						Game.pinInput = Game.pinInput.substring(0, Game.pinInput.length() - 1);
					}

					if (inputLoop.keyCode == 84) {
						submitPin();
						return;
					}

					if (isDigit && Game.pinInput.length() < 6) {
						Game.pinInput = Game.pinInput + inputLoop.keyChar;
					}
				}
			}
		} else if (loginState == 5) {
			int left = panelX;
			int top = originY;
			// Recover: AuthService.get() returning 0 is handled as result 5; result 2 moves to
			// state 6, results 3 to 7 only set a message, and any other result leaves the state
			// unchanged.
			if (mouseButton == 1 && (mouseX >= left + 25 && mouseX <= left + 175 && mouseY >= top + 301 && mouseY <= top + 341)) {
				username = username.trim();
				Client.flushOutput();
				if (username.isEmpty()) {
					setMessage("Please enter your username.", "If you created your account after November", "2010, this will be the creation email address.");
					return;
				}

				long authToken = AuthService.get();
				switch (authToken == 0L ? 5 : AuthService.getWithName(authToken, username)) {
					case 2:
						setMessage("", "Page has opened in the browser.", "");
						setState(6);
						return;
					case 3:
						setMessage("", "Error connecting to server.", "");
						return;
					case 4:
						setMessage("The part of the website you are trying", "to connect to is offline at the moment.", "Please try again later.");
						return;
					case 5:
						setMessage("Sorry, there was an error trying to", "log you in to this part of the website.", "Please try again later.");
						return;
					case 6:
						setMessage("", "Error connecting to server.", "");
						return;
					case 7:
						setMessage("You must enter a valid login to proceed. For accounts", "created after 24th November 2010, please use your", "email address. Otherwise please use your username.");
						return;
					default:
						break;
				}
			} else {
				if (mouseButton == 1 && mouseX >= left + 185 && mouseX <= left + 335 && mouseY >= top + 301 && mouseY <= top + 341) {
					// Back returns to the form and clears the password.
					resetToLogin(true);
				}

				int helpTop = originY;
				int helpBottom = helpTop + 361;
				PooledSlot troubleBounds = troubleHelpBounds;
				if (troubleBounds != null) {
					int halfWidth = troubleBounds.width / 2;
					if (mouseButton == 1) {
						int centerX = troubleBounds.x;
						if (mouseX >= centerX - halfWidth && mouseX <= centerX + halfWidth && mouseY >= helpTop + 346 && mouseY < helpBottom) {
							MenuActionHandler.openUrl(Client.buildServerUrl("secure", true) + "m=weblogin/g=oldscape/cant_log_in");
						}
					}
				}

				// Same name rules as state 2: key 13 goes back, 85 erases, 84 sends the recover
				// request, and typed characters must be in the charset with the 320 limit.
				while (inputLoop.nextEntry()) {
					boolean validChar = false;

					for (int index = 0; index < charset.length(); ++index) {
						if (inputLoop.keyChar == charset.charAt(index)) {
							validChar = true;
							break;
						}
					}

					int keyCode = inputLoop.keyCode;
					if (keyCode == 13) {
						resetToLogin(true);
					} else {
						if (keyCode == 85 && !username.isEmpty()) {
							username = username.substring(0, username.length() - 1);
							Client.flushOutput();
						}

						if (inputLoop.keyCode == 84) {
							username = username.trim();
							Client.flushOutput();
							if (username.isEmpty()) {
								setMessage("Please enter your username.", "If you created your account after November", "2010, this will be the creation email address.");
								return;
							}

							long authToken = AuthService.get();
							switch (authToken == 0L ? 5 : AuthService.getWithName(authToken, username)) {
								case 2:
									setMessage("", "Page has opened in the browser.", "");
									setState(6);
									return;
								case 3:
									setMessage("", "Error connecting to server.", "");
									return;
								case 4:
									setMessage("The part of the website you are trying", "to connect to is offline at the moment.", "Please try again later.");
									return;
								case 5:
									setMessage("Sorry, there was an error trying to", "log you in to this part of the website.", "Please try again later.");
									return;
								case 6:
									setMessage("", "Error connecting to server.", "");
									return;
								case 7:
									setMessage("You must enter a valid login to proceed. For accounts", "created after 24th November 2010, please use your", "email address. Otherwise please use your username.");
									return;
								default:
									return;
							}
						}

						if (validChar && username.length() < 320) {
							username = username + inputLoop.keyChar;
							Client.flushOutput();
						}
					}
				}
			}
		} else if (loginState == 6) {
			// Key 84 or 13, or a click anywhere in the button row, returns to the login form.
			while (inputLoop.nextEntry()) {
				int keyCode = inputLoop.keyCode;
				if (keyCode != 84 && keyCode != 13) {
					continue;
				}

				resetToLogin(true);
			}

			int top = originY;
			if (mouseButton == 1 && mouseY >= top + 301 && mouseY <= top + 341) {
				resetToLogin(true);
				return;
			}
			return;
		} else if (loginState == 7) {
			if (Game.dobFormEnabled && !Client.accountLocked) {
				int centerX = originX;
				int digitsLeft = centerX - 150;
				int top = originY;
				// A click within the 305-pixel digit row selects a box through slotAt.
				if (mouseButton == 1 && mouseX >= digitsLeft && mouseX <= centerX + 155 && mouseY >= top + 231 && mouseY <= top + 271) {
					selectedDigit = slotAt(digitsLeft, mouseX);
				}

				int left = panelX;
				int buttonTop = originY;
				// Submit moves to game state 50 only when validateDateOfBirth succeeds, which sets
				// dobDays or a message.
				if (mouseButton == 1 && mouseX >= left + 25 && mouseX <= left + 175 && mouseY >= buttonTop + 301 && mouseY <= buttonTop + 341 && validateDateOfBirth()) {
					Client.changeGameState(50);
					return;
				}

				int cancelX = panelX;
				if (mouseButton == 1 && mouseX >= cancelX + 185 && mouseX <= cancelX + 335 && mouseY >= buttonTop + 301 && mouseY <= buttonTop + 341) {
					dateDigits = new String[8];
					resetToLogin(true);
				}

				// Keys are read until one with code 84 arrives; if the queue empties first the
				// method returns. 101 clears the current box, and 85 clears it too, stepping back
				// one box first when it is already empty.
				do {
					if (!inputLoop.nextEntry()) {
						return;
					}

					int keyCode = inputLoop.keyCode;
					if (keyCode == 101) {
						dateDigits[selectedDigit] = null;
					}

					if (keyCode == 85) {
						String[] digits = dateDigits;
						int index = selectedDigit;
						if (digits[index] == null && index > 0) {
							--index;
							selectedDigit = index;
						}

						digits[selectedDigit] = null;
					}

					char typed = inputLoop.keyChar;
					// A digit fills the current box and advances, stopping at box 7 so further
					// digits overwrite it.
					if (typed >= '0' && typed <= '9') {
						dateDigits[selectedDigit] = "" + inputLoop.keyChar;
						if (selectedDigit < 7) {
							++selectedDigit;
						}
					}
				} while (inputLoop.keyCode != 84);

				// Key 84 repeats validateDateOfBirth's checks inline and then moves to game state
				// 50.
				Date date;
				try {
					date = parseDateOfBirth();
				} catch (ParseException e) {
					setState(7);
					setMessage("Date not valid.", "Please ensure date follows the format", "DD/MM/YYYY and is after 01/01/1900");
					date = null;
				}

				if (date == null) {
					return;
				}

				// The cutoff is midnight of tomorrow's day-of-month thirteen years back; a birth
				// date parsed at noon before it passes, so someone turning 13 today passes.
				Calendar minAge = Calendar.getInstance();
				minAge.set(Calendar.YEAR, minAge.get(Calendar.YEAR) - 13);
				minAge.set(Calendar.DAY_OF_MONTH, minAge.get(Calendar.DAY_OF_MONTH) + 1);
				minAge.set(Calendar.HOUR_OF_DAY, 0);
				minAge.set(Calendar.MINUTE, 0);
				minAge.set(Calendar.SECOND, 0);
				minAge.set(Calendar.MILLISECOND, 0);
				boolean canPlay = date.before(minAge.getTime());
				// The lower bound keeps the current time of day, and the date must be strictly
				// after it.
				Calendar earliest = Calendar.getInstance();
				earliest.set(Calendar.MONTH, 0);
				earliest.set(Calendar.DAY_OF_MONTH, 1);
				earliest.set(Calendar.YEAR, 1900);
				if (!date.after(earliest.getTime())) {
					setState(7);
					setMessage("Date not valid.", "Please ensure date follows the format", "DD/MM/YYYY and is after 01/01/1900");
					return;
				}

				if (!canPlay) {
					dobDays = 8388607;
				} else {
					dobDays = (int) (date.getTime() / 86400000L - 11745L);
				}

				Client.changeGameState(50);
				return;
			}

			int left = panelX;
			int top = originY;
			// Without the editable form, the first button opens the set-date page and moves to
			// state 6.
			if (mouseButton == 1 && (mouseX >= left + 25 && mouseX <= left + 175 && mouseY >= top + 301 && mouseY <= top + 341)) {
				MenuActionHandler.openUrl(Client.buildServerUrl("secure", true) + "m=dob/set_dob.ws");
				setMessage("", "Page has opened in the browser.", "");
				setState(6);
				return;
			}

			if (mouseButton == 1 && mouseX >= left + 185 && mouseX <= left + 335 && mouseY >= top + 301 && mouseY <= top + 341) {
				resetToLogin(true);
				return;
			}
		} else if (loginState == 8) {
			int left = panelX;
			int top = originY;
			// The first button opens the privacy page and moves to state 6; the second returns to
			// the form.
			if (mouseButton == 1 && (mouseX >= left + 25 && mouseX <= left + 175 && mouseY >= top + 301 && mouseY <= top + 341)) {
				MenuActionHandler.openUrl("https://legal.jagex.com/docs/policies/privacy");
				setMessage("", "Page has opened in the browser.", "");
				setState(6);
				return;
			}

			if (mouseButton == 1 && mouseX >= left + 185 && mouseX <= left + 335 && mouseY >= top + 301 && mouseY <= top + 341) {
				resetToLogin(true);
				return;
			}
		} else if (loginState == 9) {
			int left = panelX;
			int top = originY;
			// Retry by click, or by key 84 or 13, restarts via Game.startGame(false).
			boolean retry = mouseButton == 1 && mouseX >= left + 105 && mouseX <= left + 255 && mouseY >= top + 291 && mouseY <= top + 331;

			while (inputLoop.nextEntry()) {
				int keyCode = inputLoop.keyCode;
				if (keyCode != 84 && keyCode != 13) {
					continue;
				}

				retry = true;
			}

			if (retry) {
				Game.startGame(false);
				return;
			}
			return;
		} else if (loginState == 10) {
			int left = panelX;
			int top = originY;
			// Play is a click on the large button or key 84; frame.resetLogin runs first, then the
			// client connects unless showWorldWarning has switched to state 1.
			boolean play = mouseButton == 1 && mouseX >= left + 71 && mouseX <= left + 289 && mouseY >= top + 209 && mouseY <= top + 277;

			while (inputLoop.nextEntry()) {
				if (inputLoop.keyCode == 84) {
					play = true;
				}
			}

			if (play) {
				Client.instance.frame.resetLogin();
				if (!showWorldWarning()) {
					setMessage("", "Connecting to server...", "");
					Client.widgetRoot = loginType;
					Client.updateDisplayMode(false);
					Client.changeGameState(20);
					Client.instance.frame.repaint();
					return;
				}
			}
		} else if (loginState == 12) {
			int centerX = originX;
			int top = originY;
			int linkY = top + 233;
			// Link areas are measured on the two lines drawLogin paints for state 12; the first
			// area containing the click wins, and the licence and agreement parts open the same
			// page.
			PooledSlot termsBounds = font.measureBounds(0, 30, centerX, linkY, "<col=ffd200>terms of use</col>, <col=ffd200>privacy policy</col>, and <col=ffd200>end user licence</col>");
			PooledSlot privacyBounds = font.measureBounds(32, 32, centerX, linkY, "<col=ffd200>terms of use</col>, <col=ffd200>privacy policy</col>, and <col=ffd200>end user licence</col>");
			PooledSlot licenceBounds = font.measureBounds(70, 34, centerX, linkY, "<col=ffd200>terms of use</col>, <col=ffd200>privacy policy</col>, and <col=ffd200>end user licence</col>");
			PooledSlot agreementBounds = font.measureBounds(0, 34, centerX, top + 250, "<col=ffd200>agreement (EULA)</col>.");
			if (mouseButton == 1) {
				if (termsBounds.contains(mouseX, mouseY)) {
					MenuActionHandler.openUrl("https://legal.jagex.com/docs/terms");
				} else if (privacyBounds.contains(mouseX, mouseY)) {
					MenuActionHandler.openUrl("https://legal.jagex.com/docs/policies/privacy");
				} else if (licenceBounds.contains(mouseX, mouseY) || agreementBounds.contains(mouseX, mouseY)) {
					MenuActionHandler.openUrl("https://legal.jagex.com/docs/terms/eula");
				}
			}

			int acceptX = originX;
			int buttonTop = originY;
			// Accept calls Client.flushCamera before restarting; Decline assigns 13 directly, with
			// the same effect as setState.
			if (mouseButton == 1 && mouseX >= acceptX - 155 && mouseX <= acceptX - 5 && mouseY >= buttonTop + 291 && mouseY <= buttonTop + 331) {
				Client.flushCamera();
				Game.startGame(true);
			}

			int declineX = originX;
			if (mouseButton == 1 && mouseX >= declineX + 5 && mouseX <= declineX + 155 && mouseY >= buttonTop + 291 && mouseY <= buttonTop + 331) {
				loginState = 13;
				return;
			}
		} else if (loginState == 13) {
			int centerX = originX;
			int top = originY;
			// The Back button is originX ± 75 wide.
			if (mouseButton == 1 && mouseX >= centerX - 75 && mouseX <= centerX + 75 && mouseY >= top + 301 && mouseY <= top + 341) {
				Game.startGame(true);
				return;
			}
		} else if (loginState == 14) {
			String banUrl;
			// Picks the page for the first button by reason; unknown reasons reset to the form and
			// leave an empty address.
			switch (banReason) {
				case 0:
					banUrl = "https://secure.runescape.com/m=offence-appeal/account-history";
					break;
				case 1:
					banUrl = "https://secure.runescape.com/m=accountappeal/passwordrecovery";
					break;
				case 2:
					banUrl = "https://support.runescape.com/hc/en-gb/articles/207256855-Settle-an-Unpaid-Balance";
					break;
				default:
					resetToLogin(false);
					banUrl = "";
			}

			int left = panelX;
			int top = originY;
			// The first button opens the chosen page and moves to state 6.
			if (mouseButton == 1 && mouseX >= left + 105 && mouseX <= left + 255 && mouseY >= top + 256 && mouseY <= top + 296) {
				MenuActionHandler.openUrl(banUrl);
				setMessage("", "Page has opened in the browser.", "");
				setState(6);
				return;
			}

			if (mouseButton == 1 && mouseX >= left + 105 && mouseX <= left + 255 && mouseY >= top + 306 && mouseY <= top + 346) {
				resetToLogin(false);
				return;
			}
		} else if (loginState == 24) {
			int left = panelX;
			int top = originY;
			// Ok restarts via Game.startGame(false).
			if (mouseButton == 1 && mouseX >= left + 105 && mouseX <= left + 255 && mouseY >= top + 281 && mouseY <= top + 321) {
				Game.startGame(false);
				return;
			}
		} else if (loginState == 32) {
			int left = panelX;
			int top = originY;
			if (mouseButton == 1 && mouseX >= left + 25 && mouseX <= left + 175 && mouseY >= top + 301 && mouseY <= top + 341) {
				MenuActionHandler.openUrl(Client.buildServerUrl("secure", true) + "m=dob/set_dob.ws");
				setMessage("", "Page has opened in the browser.", "");
				setState(6);
				return;
			}

			if (mouseButton == 1 && mouseX >= left + 185 && mouseX <= left + 335 && mouseY >= top + 301 && mouseY <= top + 341) {
				resetToLogin(true);
				return;
			}
		} else if (loginState == 33) {
			int left = panelX;
			int top = originY;
			if (mouseButton == 1 && mouseX >= left + 105 && mouseX <= left + 255 && mouseY >= top + 256 && mouseY <= top + 296) {
				MenuActionHandler.openUrl("https://oldschool.runescape.com/launcher");
			}

			int backX = panelX;
			// This Back area uses absolute y 306 to 346, as does state 34's.
			if (mouseButton == 1 && mouseX >= backX + 105 && mouseX <= backX + 255 && mouseY >= 306 && mouseY <= 346) {
				resetToLogin(true);
				return;
			}
		} else if (loginState == 34) {
			int left = panelX;
			int top = originY;
			if (mouseButton == 1 && mouseX >= left + 105 && mouseX <= left + 255 && mouseY >= top + 256 && mouseY <= top + 296) {
				// Switch World opens the world list, which also happens on every call while a
				// world is loading.
				openLogin();
				return;
			}

			if (Game.loadingWorld != null) {
				openLogin();
			}

			int backX = panelX;
			if (mouseButton == 1 && mouseX >= backX + 105 && mouseX <= backX + 255 && mouseY >= 306 && mouseY <= 346) {
				resetToLogin(false);
				return;
			}
		}
	}

	/**
	 * Handles input while the world list is shown: key 13 closes it, keys 96 and 97 page left and
	 * right within 0 to pageCount, and a click is tested in order against the sort headers, the
	 * cancel box, the hovered world and the page arrows. Closing repaints the title background at
	 * once and, in state 34, also returns to the login panel.
	 */
	public static void handleWorldSelect() {
		RingBuffer inputLoop = Client.keyboard;

		while (inputLoop.nextEntry()) {
			int keyCode = inputLoop.keyCode;
			if (keyCode == 13) {
				if (loginState == 34) {
					resetToLogin(false);
				}

				// The whole raster is cleared before the background and logo are repainted, so no
				// grid pixels remain outside the background.
				inLoginForm = false;
				Rasterizer2D.fillRect(0, 0, Rasterizer2D.width, Rasterizer2D.height, 0);
				Game.titleBackground.drawOpaque(offsetX, 0);
				Game.blankSprite.drawOpaque(offsetX + 382, 0);
				IndexedSprite2 logo = Game.logo;
				logo.drawClipped(offsetX + 382 - logo.width3 / 2, 18);
				return;
			}

			if (keyCode == 96) {
				if (pageIndex > 0 && Game.leftArrow != null) {
					--pageIndex;
				}
				continue;
			}

			if (keyCode == 97) {
				if (pageIndex < pageCount && Game.rightArrow != null) {
					++pageIndex;
				}
			}
		}

		int mouseButton = GameStateListener.flagA;
		boolean touchX = true;
		// Clicks count for button 1, or for button 4 when Game.canSwitchWorld is false.
		if (mouseButton == 1 || !Game.canSwitchWorld && mouseButton == 4) {
			int var8 = offsetX;
			int var7 = GameStateListener.flagB;
			// Each header has a 15-pixel arrow area selecting direction 0 and a 66-pixel area
			// selecting direction 1, all between y 4 and 18. Example: a click at offsetX + 300
			// calls setSortKeys(0, 1).
			if (var7 >= var8 + 280 && var7 <= var8 + 294) {
				int var6 = GameStateListener.flagC;
				if (var6 >= 4 && var6 <= 18) {
					SortableEntry.setSortKeys(0, 0);
					return;
				}
			}

			if (var7 >= var8 + 295 && var7 <= var8 + 360) {
				int var6 = GameStateListener.flagC;
				if (var6 >= 4 && var6 <= 18) {
					SortableEntry.setSortKeys(0, 1);
					return;
				}
			}

			if (var7 >= var8 + 390 && var7 <= var8 + 404) {
				int var6 = GameStateListener.flagC;
				if (var6 >= 4 && var6 <= 18) {
					SortableEntry.setSortKeys(1, 0);
					return;
				}
			}

			if (var7 >= var8 + 405 && var7 <= var8 + 470) {
				int var6 = GameStateListener.flagC;
				if (var6 >= 4 && var6 <= 18) {
					SortableEntry.setSortKeys(1, 1);
					return;
				}
			}

			if (var7 >= var8 + 500 && var7 <= var8 + 514) {
				int var6 = GameStateListener.flagC;
				if (var6 >= 4 && var6 <= 18) {
					SortableEntry.setSortKeys(2, 0);
					return;
				}
			}

			if (var7 >= var8 + 515 && var7 <= var8 + 580) {
				int var6 = GameStateListener.flagC;
				if (var6 >= 4 && var6 <= 18) {
					SortableEntry.setSortKeys(2, 1);
					return;
				}
			}

			if (var7 >= var8 + 610 && var7 <= var8 + 624) {
				int var6 = GameStateListener.flagC;
				if (var6 >= 4 && var6 <= 18) {
					SortableEntry.setSortKeys(3, 0);
					return;
				}
			}

			if (var7 >= var8 + 625 && var7 <= var8 + 690) {
				int var6 = GameStateListener.flagC;
				if (var6 >= 4 && var6 <= 18) {
					SortableEntry.setSortKeys(3, 1);
					return;
				}
			}

			// The cancel box spans offsetX + 708 to 758 and y 4 to 20, matching the drawn box.
			if (var7 >= var8 + 708) {
				int var6 = GameStateListener.flagC;
				if (var6 >= 4 && var7 <= var8 + 758 && var6 <= 20) {
					if (loginState == 34) {
						resetToLogin(false);
					}

					inLoginForm = false;
					Rasterizer2D.fillRect(0, 0, Rasterizer2D.width, Rasterizer2D.height, 0);
					Game.titleBackground.drawOpaque(offsetX, 0);
					Game.blankSprite.drawOpaque(offsetX + 382, 0);
					IndexedSprite2 logo = Game.logo;
					logo.drawClipped(offsetX + 382 - logo.width3 / 2, 18);
					return;
				}
			}

			int hovered = hoveredSlot;
			if (hovered != -1) {
				SortableEntry var14 = Game.entries[hovered];
				boolean var12 = (Client.worldFlags & 0x10000) != 0;
				// touchX stays true only for a world with flag 0x10000; that sets Client.betaWorld
				// and replaces the world's address with "beta" before Game.applySelection.
				if ((0x10000 & var14.flags) == 0) {
					touchX = false;
				}

				Client.betaWorld = touchX;
				var14.address = touchX ? "beta" : var14.address;
				Game.applySelection(var14);
				if (loginState == 34) {
					resetToLogin(false);
				}

				inLoginForm = false;
				Rasterizer2D.fillRect(0, 0, Rasterizer2D.width, Rasterizer2D.height, 0);
				Game.titleBackground.drawOpaque(offsetX, 0);
				Game.blankSprite.drawOpaque(offsetX + 382, 0);
				IndexedSprite2 logo = Game.logo;
				logo.drawClipped(offsetX + 382 - logo.width3 / 2, 18);
				// When the chosen world's 0x10000 flag differs from the current world's,
				// Game.reloadWorld runs.
				if (var12 != touchX) {
					Game.reloadWorld();
					return;
				}
			} else {
				// Clicks on no world page the list: the left arrow spans x 0 to its width, the
				// right arrow starts its width plus 5 in from the right edge, and both need y
				// within 50 pixels of the middle.
				if (pageIndex > 0) {
					IndexedSprite2 leftArrow = Game.leftArrow;
					if (leftArrow != null && var7 >= 0 && var7 <= leftArrow.width3) {
						int clickY = GameStateListener.flagC;
						int middle = Viewport.height / 2;
						if (clickY >= middle - 50 && GameStateListener.flagC <= middle + 50) {
							--pageIndex;
						}
					}
				}

				if (pageIndex < pageCount && Game.rightArrow != null) {
					int clickX = GameStateListener.flagB;
					int screenWidth = Viewport.width;
					if (clickX >= screenWidth - Game.rightArrow.width3 - 5 && GameStateListener.flagB <= screenWidth) {
						int clickY = GameStateListener.flagC;
						int middle = Viewport.height / 2;
						if (clickY >= middle - 50 && GameStateListener.flagC <= middle + 50) {
							++pageIndex;
						}
					}
				}
			}
		}
	}

	/**
	 * Maps an x to one of eight date boxes laid out as in drawLogin: 30-pixel boxes with 20-pixel
	 * gaps after boxes 1 and 3 and 5 elsewhere. A click in a gap belongs to the next box, and one
	 * past the last box returns 0. Example: with columnX 0, x 40 passes box 0 at 30 and falls
	 * within box 1 ending at 65, so 1 is returned.
	 */
	public static int slotAt(int columnX, int mouseX) {
		for (int idx = 0; idx < 8; ++idx) {
			columnX += 30;
			if (mouseX <= columnX) {
				return idx;
			}

			columnX += idx != 1 && idx != 3 ? 5 : 20;
		}

		return 0;
	}

	/**
	 * Returns stars of the same length when clientSettings.remember is set, otherwise the name
	 * itself.
	 */
	public static String getDisplayedUsername() {
		if (Client.clientSettings.remember) {
			return StringUtil.stars(username.length());
		}
		return username;
	}

	/**
	 * Joins the eight digits in DDMMYYYY order, appends hour 12 and parses strictly, so an
	 * impossible day or month, such as day 32, throws ParseException. An empty box instead sets
	 * state 7 with a message and returns null, which callers treat as failure.
	 */
	public static Date parseDateOfBirth() throws ParseException {
		DateFormat format = new SimpleDateFormat("ddMMyyyyHH", Locale.ENGLISH);
		format.setLenient(false);
		StringBuilder builder = new StringBuilder();
		String[] digits = dateDigits;

		for (int i = 0; i < digits.length; ++i) {
			String digit = digits[i];
			if (digit == null) {
				setState(7);
				setMessage("Date not valid.", "Please ensure all characters are populated.", "");
				return null;
			}

			builder.append(digit);
		}

		return format.parse(builder.append("12").toString());
	}

	/**
	 * Sets the loading text and bar; value is drawn as value * 3 pixels of a 300-pixel bar.
	 */
	public static void setStatus(int value, String text) {
		statusMessage = text;
		loadProgress = value;
	}

	/**
	 * Picks one logo by the first set flag in the order 0x20000000, 0x40000000, 256, 2048, falling
	 * back to the plain logo; init passes Client.worldFlags.
	 */
	public static void loadLogo(Archive cacheGroup, int flags) {
		if ((0x20000000 & flags) != 0) {
			Game.logo = Game.loadSprite(cacheGroup, "logo_deadman_mode");
		} else if ((0x40000000 & flags) != 0) {
			Game.logo = Game.loadSprite(cacheGroup, "logo_seasonal_mode");
		} else if ((256 & flags) != 0) {
			Game.logo = Game.loadSprite(cacheGroup, "logo_speedrunning");
		} else if ((2048 & flags) != 0) {
			Game.logo = Game.loadSprite(cacheGroup, "logo_ugc_world");
		} else {
			Game.logo = Game.loadSprite(cacheGroup, "logo");
		}
	}

	/**
	 * Returns true once the date parses and lies strictly after the lower bound, setting dobDays
	 * to 8388607 when the 13-year check fails or to days since the epoch minus 11745 otherwise.
	 * Each failure leaves state 7 with a message, the empty-box one coming from parseDateOfBirth.
	 */
	public static boolean validateDateOfBirth() {
		Date date;
		try {
			date = parseDateOfBirth();
		} catch (ParseException e) {
			setState(7);
			setMessage("Date not valid.", "Please ensure date follows the format", "DD/MM/YYYY and is after 01/01/1900");
			return false;
		}

		if (date == null) {
			return false;
		}

		Calendar minAge = Calendar.getInstance();
		minAge.set(Calendar.YEAR, minAge.get(Calendar.YEAR) - 13);
		minAge.set(Calendar.DAY_OF_MONTH, minAge.get(Calendar.DAY_OF_MONTH) + 1);
		minAge.set(Calendar.HOUR_OF_DAY, 0);
		minAge.set(Calendar.MINUTE, 0);
		minAge.set(Calendar.SECOND, 0);
		minAge.set(Calendar.MILLISECOND, 0);
		boolean canPlay = date.before(minAge.getTime());
		Calendar earliest = Calendar.getInstance();
		earliest.set(Calendar.MONTH, 0);
		earliest.set(Calendar.DAY_OF_MONTH, 1);
		earliest.set(Calendar.YEAR, 1900);
		if (!date.after(earliest.getTime())) {
			setState(7);
			setMessage("Date not valid.", "Please ensure date follows the format", "DD/MM/YYYY and is after 01/01/1900");
			return false;
		}

		if (!canPlay) {
			dobDays = 8388607;
			return true;
		}

		dobDays = (int) (date.getTime() / 86400000L - 11745L);
		return true;
	}

	/**
	 * Tests Client.worldFlags in order 0x2000000, then 4 (where 1024 picks the stronger text),
	 * then 0x400 alone; the first match fills the headline and info lines, moves to state 1 and
	 * returns true. With no match nothing changes and false is returned.
	 */
	public static boolean showWorldWarning() {
		if ((0x2000000 & Client.worldFlags) != 0) {
			headline = "";
			infoLine1 = "This is a <col=00ffff>Beta<col=ffffff> world.";
			infoLine2 = "Your normal account will not be affected.";
			infoLine3 = "";
			setState(1);
			return true;
		}

		if ((Client.worldFlags & 4) != 0) {
			if ((Client.worldFlags & 1024) != 0) {
				infoLine1 = "This is a <col=ffff00>High Risk <col=ff0000>PvP<col=ffffff> world.";
				infoLine2 = "Players can attack each other almost everywhere";
				infoLine3 = "and the Protect Item prayer won't work.";
			} else {
				infoLine1 = "This is a <col=ff0000>PvP<col=ffffff> world.";
				infoLine2 = "Players can attack each other";
				infoLine3 = "almost everywhere.";
			}

			headline = "Warning!";
			setState(1);
			return true;
		}

		if ((Client.worldFlags & 0x400) != 0) {
			infoLine1 = "This is a <col=ffff00>High Risk<col=ffffff> world.";
			infoLine2 = "The Protect Item prayer will";
			infoLine3 = "not work on this world.";
			headline = "Warning!";
			setState(1);
			return true;
		}

		return false;
	}

	/**
	 * Key path for the PIN: the same checks and state change as the Continue button, without
	 * frame.resetLogin.
	 */
	public static void submitPin() {
		if (Game.pinInput.length() != 6) {
			setMessage("", "Please enter a 6-digit PIN.", "");
		} else {
			Game.pinValue = Integer.parseInt(Game.pinInput);
			Game.pinInput = "";
			Client.updateDisplayMode(true);
			setMessage("", "Connecting to server...", "");
			Client.changeGameState(20);
		}
	}

	/**
	 * Opens the world list at its first page when Game.canOpenLogin() allows; the next list draw
	 * recomputes pageCount.
	 */
	public static void openLogin() {
		if (Game.canOpenLogin()) {
			inLoginForm = true;
			pageIndex = 0;
			pageCount = 0;
		}
	}

	/**
	 * Without stored credentials or a session token, shows the login form (state 2) with its
	 * prompt, optionally clears the password, calls Game.resetFields, focuses the password only
	 * when a remembered name is present and repaints. Otherwise moves to state 10.
	 */
	public static void resetToLogin(boolean clearPassword) {
		if (!Client.hasLoginCredentials() && !Client.hasSessionToken()) {
			infoLine1 = "";
			infoLine2 = "Enter your username/email & password.";
			infoLine3 = "";
			setState(2);
			if (clearPassword) {
				password = "";
			}

			Game.resetFields();
			if (Client.cameraYaw2 && username != null && !username.isEmpty()) {
				focusField = 1;
			} else {
				focusField = 0;
			}

			Client.instance.frame.repaint();
			return;
		}

		setState(10);
	}

	/**
	 * Runs fully only once: later calls only honour state 4 and notify Client.onTitleLoaded. The
	 * first call restarts via Game.startGame(clearFields) for state 0 or sets the given state,
	 * then loads the background, logo and sprites from the two groups, sizes the radio hit area
	 * from radioOff, seeds the fire effect from s.flameSeed, resets form and audio, marks
	 * Game.initialized and draws the background before notifying.
	 */
	public static void init(CacheGroup cacheGroup, CacheGroup cacheGroup1, ClientSettings s, boolean clearFields, int state) {
		boolean initialized = Game.initialized;
		Game.uninitialized = !initialized;
		if (initialized) {
			if (state == 4) {
				setState(4);
			}

			Client.onTitleLoaded(cacheGroup);
			return;
		}

		if (state == 0) {
			Game.startGame(clearFields);
		} else {
			setState(state);
		}

		Rasterizer2D.clear();
		Game.titleBackground = Game.decodeSprite(cacheGroup.getFile("title.jpg", ""));
		Game.blankSprite = new IndexedSprite(1, 1, new int[]{0});
		loadLogo(cacheGroup1, Client.worldFlags);
		titleBox = Game.loadSprite(cacheGroup1, "titlebox");
		button = Game.loadSprite(cacheGroup1, "titlebutton");
		Game.loadSprite(cacheGroup1, "titlebutton_alt");
		largeButton = Game.loadSprite(cacheGroup1, "titlebutton_large");
		playNowText = Game.loadSprite(cacheGroup1, "play_now_text");
		Game.loadSprite(cacheGroup1, "titlebutton_wide42,1");
		Game.runeSprites = Game.loadSpriteSet(cacheGroup1, "runes");
		muteButtons = Game.loadSpriteSet(cacheGroup1, "title_mute");
		radioOff = Game.loadSprite(cacheGroup1, "title_radio_buttons,0");
		Game.radioOffHover = Game.loadSprite(cacheGroup1, "title_radio_buttons,4");
		radioOn = Game.loadSprite(cacheGroup1, "title_radio_buttons,2");
		Game.radioOnHover = Game.loadSprite(cacheGroup1, "title_radio_buttons,6");
		IndexedSprite2 radio = radioOff;
		Game.radioWidth = radio.width3;
		Game.radioHeight = radio.height3;
		Game.fireEffect = new FireEffect(Game.runeSprites, s.flameSeed);
		if (clearFields) {
			username = "";
			Client.flushOutput();
			password = "";
			dateDigits = new String[8];
			selectedDigit = 0;
		}

		Game.pinValue = 0;
		Game.pinInput = "";
		trustComputer = true;
		inLoginForm = false;
		if (Client.clientSettings.sound) {
			MusicQueue.startFade(0, 0);
		} else {
			Client.showMessage(255, "scape main");
		}

		MusicQueue.songSlots.clear();
		Game.audioControl.setEnabled(false);
		Game.initialized = true;
		// Layout here uses +202 and +382; drawLogin replaces them with +204 and +384 on its first
		// frame.
		int left = (Viewport.width - 765) / 2;
		offsetX = left;
		panelX = left + 202;
		originX = left + 382;
		Game.titleBackground.drawOpaque(left, 0);
		IndexedSprite2 logo = Game.logo;
		logo.drawClipped(offsetX + 382 - logo.width3 / 2, 18);
		Client.onTitleLoaded(cacheGroup);
	}

	/**
	 * Counts ready files: background files in mediaRef and login sprite names in spriteRef, plus
	 * extra logos only when their group exists, giving 0 to 23.
	 */
	public static int countLoadedSprites(CacheGroup mediaRef, CacheGroup spriteRef) {
		int loaded = 0;

		int total;
		for (total = 0; total < backgroundFiles.length; ++total) {
			if (mediaRef.isFileReady(backgroundFiles[total], "")) {
				++loaded;
			}
		}

		for (total = 0; total < loginSpriteNames.length; ++total) {
			if (spriteRef.isFileReady(loginSpriteNames[total], "")) {
				++loaded;
			}
		}

		for (total = 0; total < extraLogos.length; ++total) {
			String logoName = extraLogos[total];
			if (spriteRef.getGroupId(logoName) != -1 && spriteRef.isFileReady(logoName, "")) {
				++loaded;
			}
		}

		return loaded;
	}

	/**
	 * Writes the new state only when it differs, which has the same result as a plain assignment.
	 */
	public static void setState(int loginState) {
		if (TitleScreen.loginState != loginState) {
			TitleScreen.loginState = loginState;
		}
	}

	static {
		new DecimalFormat("##0.00");
	}
}
