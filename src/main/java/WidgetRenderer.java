/**
 * The drawing pass of the interfaces. It lays the components out, draws them into the raster,
 * gives each top-level component a redraw slot, notes the component under the mouse and offers
 * the options of scripted components in the menu.
 */
public class WidgetRenderer {

	/**
	 * Draws the components of group whose parent is parentId (-1 for the top of a group), placed
	 * at offsetX, offsetY and clipped to the given edges. slot is the redraw slot of the enclosing
	 * top-level component, or -1 at the top, where each component takes a new slot.
	 */
	static void drawWidgets(Actor2[] group, int parentId, int clipLeft, int clipTop, int clipRight, int clipBottom, int offsetX, int offsetY, int slot, int guard) {
		// Any RuntimeException is rethrown through client.wrapException with the method name
		// attached.
		try {
			if (group == null) {
				return;
			}

			// Each nested call passes its own narrower edges, so these edges are passed again
			// after every layer.
			Raster.fillRectAlt(clipLeft, clipTop, clipRight, clipBottom);
			int mouseX = GameConfig.mouseX * 1803450017;
			int mouseY = GameConfig.mouseY * 622311019;
			for (int i = 0; i < group.length; i++) {
				Actor2 component = group[i];
				// Every level scans the whole array for components whose parent is parentId, so
				// children are found by id, not by position.
				if (component == null || component.parentId * 1358493405 != parentId) {
					continue;
				}

				// A true result skips the component and everything under it, since children are
				// reached only through drawLayer.
				if (ActorChecks.isActorVisible(component, (short) 15705)) {
					continue;
				}

				int x = offsetX + component.baseX * 1189477275;
				int y = offsetY + component.baseY * 1398335543;
				int width = component.width * 2045727915;
				int height = component.height * -1629420763;
				int drawSlot = slot;
				// Only a top-level component takes a slot; its descendants get the same one passed
				// down through drawLayer.
				if (slot == -1) {
					// past the last slot the components share it
					drawSlot = Math.min(client.widgetCount * 232544465, client.widgetBoundsX.length - 1);
					client.widgetBoundsX[drawSlot] = x;
					client.widgetBoundsY[drawSlot] = y;
					client.widgetBoundsWidth[drawSlot] = width;
					client.widgetBoundsHeight[drawSlot] = height;
					// The count moves on only when the next free slot was taken: with 100 slots it
					// stops at 100 and every later top-level component shares slot 99.
					if (drawSlot == client.widgetCount * 232544465) {
						client.widgetCount += 6488113;
					}
				}

				component.drawIndex = drawSlot * -864151315;
				component.groupId = client.activeWidgetGroup * 1730078297 * -716335305;
				// Hover is tested against the clipped rectangle, so a part hidden by the parent's
				// edges does not catch the mouse.
				int left = Math.max(x, clipLeft);
				int top = Math.max(y, clipTop);
				int right = Math.min(x + width, clipRight);
				int bottom = Math.min(y + height, clipBottom);
				if (mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom) {
					// Components are tested in drawing order and before their children, so the
					// last one drawn under the mouse is left here; every one under it, parents
					// included, still adds its options.
					HoverState.hoveredWidget = component;
					addOptions(component);
				}

				int type = component.type * 1043504333;
				if (type == 0) {
					drawLayer(group, component, x, y, left, top, right, bottom, drawSlot);
					Raster.fillRectAlt(clipLeft, clipTop, clipRight, clipBottom);
				} else if (type == 3) {
					int colour = component.color * -1729844225;
					int transparency = component.transparency * -2083511429;
					if (!component.filled) {
						Raster.drawRect(x, y, width, height, colour);
					} else if (transparency == 0) {
						Raster.fillRect(x, y, width, height, colour);
					} else {
						// The low byte of transparency is taken from 256: transparency 64 draws at
						// alpha 192.
						Raster.fillRectAlpha(x, y, width, height, colour, 256 - (transparency & 255));
					}
				} else if (type == 4) {
					drawText(component, x, y);
				} else if (type == 5) {
					CacheOwner sprite = getSprite(component.spriteId * -1886775029);
					if (sprite != null) {
						sprite.draw(x, y);
					}
				} else if (type == 9) {
					// Width and height serve as the line's dx and dy, so they may be negative.
					drawLine(x, y, width, height, component.color * -1729844225);
				}
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "WidgetRenderer.drawWidgets(" + ')');
		}
	}

	/**
	 * A layer draws its children of the same group, its children made by scripts and the group
	 * of the sub-interface opened in it, all moved by its scroll offsets. A layer whose content
	 * is taller than itself gets a scrollbar on its right edge.
	 */
	static void drawLayer(Actor2[] group, Actor2 layer, int x, int y, int left, int top, int right, int bottom, int slot) {
		// A layer clipped to nothing draws neither its children, its sub-interface nor its
		// scrollbar.
		if (left >= right || top >= bottom) {
			return;
		}

		int id = layer.id * 1927800497;
		int scrollX = layer.scrollX * 770511213;
		int scrollY = layer.scrollY * -1719982665;
		// Subtracting the offsets moves the content: scrollY 30 draws children 30 pixels higher
		// within the same edges.
		drawWidgets(group, id, left, top, right, bottom, x - scrollX, y - scrollY, slot, 1943093673);
		if (layer.children != null) {
			drawWidgets(layer.children, id, left, top, right, bottom, x - scrollX, y - scrollY, slot, 1943093673);
		}

		CacheEntry2 sub = (CacheEntry2) client.subInterfaces.get(id);
		if (sub != null) {
			int subGroup = sub.groupId * 1832007017;
			// When loadGroup returns false the sub-interface is skipped this frame.
			if (Terrain.loadGroup(subGroup, 164134766)) {
				drawWidgets(Actor2.cache[subGroup], -1, left, top, right, bottom, x - scrollX, y - scrollY, slot, 1943093673);
			}
		}

		int height = layer.height * -1629420763;
		int scrollHeight = layer.scrollHeight * 136793137;
		// 40 is the least height that holds the two 16-pixel arrow boxes and the 8-pixel least
		// thumb.
		if (scrollHeight > height && height > 40) {
			int barX = x + layer.width * 2045727915 - 16;
			Raster.fillRectAlt(left, top, right, bottom);
			HuffmanCodec.handleScrollbar(layer, barX, y, height, scrollHeight, GameConfig.mouseX * 1803450017, GameConfig.mouseY * 622311019, (byte) 0);
			// the arrows and the wheel move the offset without bounds; it is kept within the content
			int scrolled = layer.scrollY * -1719982665;
			if (scrolled < 0 || scrolled > scrollHeight - height) {
				// Example: with scrollHeight 300 and height 100 an offset of 250 is stored back as
				// 200, and -20 as 0.
				layer.scrollY = Math.max(0, Math.min(scrolled, scrollHeight - height)) * -1053964281;
			}

			drawScrollbar(barX, y, height, layer.scrollY * -1719982665, scrollHeight);
		}
	}

	/** The bar: an arrow box at each end and the thumb on the track between them. */
	static void drawScrollbar(int x, int y, int height, int scrollY, int scrollHeight) {
		Raster.fillRect(x, y, 16, height, 0x23201b);
		Raster.fillRect(x, y, 16, 16, 0x4d4233);
		Raster.fillRect(x, y + height - 16, 16, 16, 0x4d4233);
		// The track is scaled by the visible share: height 100 and scrollHeight 300 give 100 * 68
		// / 300 = 22.
		int thumb = height * (height - 32) / scrollHeight;
		if (thumb < 8) {
			thumb = 8;
		}

		// scrollHeight - height is above 0 because drawLayer calls this only then; at offset 200
		// in the example thumbY is 46 and the thumb ends at the lower arrow box.
		int thumbY = (height - 32 - thumb) * scrollY / (scrollHeight - height);
		Raster.fillRect(x, y + 16 + thumbY, 16, thumb, 0x5d5447);
		Raster.drawRect(x, y + 16 + thumbY, 16, thumb, 0x766654);
	}

	/** A line from (x, y) to (x + dx, y + dy), one pixel wide, a pixel per step of the longer axis. */
	static void drawLine(int x, int y, int dx, int dy, int colour) {
		// Example: dx 4, dy 2 gives 5 pixels at offsets (0,0), (1,0), (2,1), (3,1), (4,2);
		// division truncates toward zero.
		int steps = Math.max(Math.abs(dx), Math.abs(dy));
		if (steps == 0) {
			Raster.fillRect(x, y, 1, 1, colour);
			return;
		}

		for (int i = 0; i <= steps; i++) {
			Raster.fillRect(x + dx * i / steps, y + dy * i / steps, 1, 1, colour);
		}
	}

	/** Frame 0 of the sprite group, loaded once from the interface sprite archive; -1 gives null. */
	static CacheOwner getSprite(int id) {
		if (id == -1) {
			return null;
		}

		CacheOwner sprite = Actor2.definitionCache.get(id);
		// Only a loaded sprite is cached, so a missing one is looked up again on every call.
		if (sprite == null) {
			CacheOwner[] frames = SpriteLoader.loadFrameSet(UiGlobals.spriteArchive, id, 0);
			if (frames == null || frames.length == 0) {
				return null;
			}

			sprite = frames[0];
			Actor2.definitionCache.put(id, sprite);
		}

		return sprite;
	}

	/** The fonts components name by id, loaded once; the menu font stands in for -1 or a missing one. */
	static java.util.HashMap<Integer, TransparentSprite> fonts = new java.util.HashMap<Integer, TransparentSprite>();

	static TransparentSprite getFont(int id) {
		if (id == -1) {
			return ThreadUtil.sceneLoader;
		}

		TransparentSprite font = fonts.get(id);
		// As with sprites, a failed load is not stored and is retried on the next call.
		if (font == null) {
			font = SpriteLoader.loadFontById(UiGlobals.spriteArchive, PacketSender.connection, id, 0);
			if (font == null) {
				return ThreadUtil.sceneLoader;
			}

			fonts.put(id, font);
		}

		return font;
	}

	/**
	 * Text is wrapped to the component and aligned within it by textXAlignment and textYAlignment
	 * (0 start, 1 centre, 2 end), in the component's font.
	 */
	static void drawText(Actor2 component, int x, int y) {
		String text = component.text;
		TransparentSprite font = getFont(component.fontId * 1426264227);
		if (text == null || text.length() == 0 || font == null) {
			return;
		}

		// A shadowed component gets shadow colour 0 and the rest -1, which TextWrapper takes as no
		// shadow; lineHeight 0 falls back to the font height.
		font.drawInBox(text, x, y, component.width * 2045727915, component.height * -1629420763, component.color * -1729844225, component.textShadowed ? 0 : -1, component.textXAlignment * 703618625, component.textYAlignment * -864940925, component.lineHeight * 634027099);
	}

	/**
	 * The options of a scripted component under the mouse, each enabled by bit n+1 of its flags,
	 * go into the menu with opcode 57, the option number, the child index and the component id.
	 * A legacy button offers opBase with the opcode of its type (24 ok, 25 target, 26 close,
	 * 28 toggle, 29 set, 30 continue).
	 */
	static void addOptions(Actor2 component) {
		if (client.menuOpen) {
			return;
		}

		if (!component.isScripted) {
			int button = component.buttonType;
			// Types outside 1..6 or an empty opBase add nothing.
			if (button >= 1 && button <= 6 && component.opBase.length() > 0) {
				int opcode = button == 1 ? 24 : button == 2 ? 25 : button == 3 ? 26 : button == 4 ? 28 : button == 5 ? 29 : 30;
				ClientStateManager.queueMessage(component.opBase, "", opcode, 0, component.childIndex * -88893983, component.id * 1927800497, 285924627);
			}

			return;
		}

		if (component.actions == null) {
			return;
		}

		int flags = FriendEntry.getFlags(component, -154711461);
		// Options go in from last to first, each with its 1-based number.
		for (int i = component.actions.length - 1; i >= 0; i--) {
			String action = component.actions[i];
			// The shift by i + 1 binds before & 1: option 0 tests bit 1, so flags 0b110 enable
			// options 0 and 1.
			if (action != null && (flags >> i + 1 & 1) != 0) {
				ClientStateManager.queueMessage(action, component.opBase, 57, i + 1, component.childIndex * -88893983, component.id * 1927800497, 285924627);
			}
		}
	}
}
