/**
 * The event pass of the interfaces, run each frame before they are drawn: it runs the mouse
 * handlers of the component the last pass found under the mouse, the drag handlers of the
 * component being dragged, the var handlers for the varps changed since the last pass
 * (BitFields.changed) and the timer handlers of every component of the main interface and its
 * sub-interfaces, then starts a new drawing pass.
 */
public class InterfaceSetup {

	/** The component under the mouse on the previous pass, and whether a button was held. */
	static Actor2 lastHovered;

	static boolean held;

	/** How many entries of BitFields.changed the pass has handled. */
	static int varsSeen;

	static void prepare(int rootId, int guard) {
		try {
			Actor2 hovered = HoverState.hoveredWidget;
			int mouseX = GameConfig.mouseX * 1803450017;
			int mouseY = GameConfig.mouseY * 622311019;
			if (hovered != lastHovered) {
				if (lastHovered != null) {
					run(lastHovered, lastHovered.onMouseLeave, mouseX, mouseY);
				}

				if (hovered != null) {
					run(hovered, hovered.onMouseOver, mouseX, mouseY);
				}

				lastHovered = hovered;
			} else if (hovered != null) {
				run(hovered, hovered.onMouseRepeat, mouseX, mouseY);
			}

			boolean pressed = GameConfig.pressedButton * -443281081 != 0;
			if (hovered != null) {
				if (GameConfig.clickType * 1818245093 != 0) {
					run(hovered, hovered.onClick, GameConfig.clickX * -1059697353, GameConfig.clickY * 2031134319);
				} else if (pressed) {
					run(hovered, hovered.onHold, mouseX, mouseY);
				} else if (held) {
					run(hovered, hovered.onRelease, mouseX, mouseY);
				}
			}

			held = pressed;
			Actor2 dragged = SceneBuilder2.draggedWidget;
			if (dragged != null) {
				// a drag begun by ScriptVm.processClientInput starts once the mouse has moved past
				// the dead zone after the dead time, and ends when the button is let go
				client.dragCycle++;
				if (pressed) {
					int moved = Math.abs(mouseX - client.dragStartX * 283560057) + Math.abs(mouseY - client.dragStartY * -1738727241);
					if (!client.dragStarted && moved > dragged.dragDeadZone * 169067683 && client.dragCycle > dragged.dragDeadTime * -159150303) {
						client.dragStarted = true;
						run(dragged, dragged.onDragStart, mouseX, mouseY);
					}
				} else {
					if (client.dragStarted) {
						run(dragged, dragged.onDragComplete, mouseX, mouseY);
					}

					ClientStateManager.flagEntityVisible(dragged, -876726735);
					SceneBuilder2.draggedWidget = null;
				}
			}

			int count = BitFields.changedCount;
			// the ring keeps the last 32 changes; older ones are lost
			for (int i = Math.max(varsSeen, count - 32); i < count; i++) {
				runHandlers(rootId, BitFields.changed[i & 31]);
			}

			varsSeen = count;
			runHandlers(rootId, -1);
			// the drawing pass that follows is a new one: what the handlers above changed was
			// drawn in the last pass, whose slots updateInterface now marks
			client.activeWidgetGroup += 1787429353;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "InterfaceSetup.prepare(" + ')');
		}
	}

	/**
	 * With varp -1 every component of the group with a timer handler runs it; otherwise those
	 * whose var triggers hold varp (or that have none) run their var handler. The open
	 * sub-interfaces follow.
	 */
	static void runHandlers(int groupId, int varp) {
		if (!Terrain.loadGroup(groupId, 164134766)) {
			return;
		}

		Actor2[] group = Actor2.cache[groupId];
		if (group == null) {
			return;
		}

		for (int i = 0; i < group.length; i++) {
			Actor2 component = group[i];
			if (component == null) {
				continue;
			}

			runHandler(component, varp);
			if (component.children != null) {
				for (int j = 0; j < component.children.length; j++) {
					if (component.children[j] != null) {
						runHandler(component.children[j], varp);
					}
				}
			}

			CacheEntry2 sub = (CacheEntry2) client.subInterfaces.get(component.id * 1927800497);
			if (sub != null && sub.groupId * 1832007017 != groupId) {
				runHandlers(sub.groupId * 1832007017, varp);
			}
		}
	}

	static void runHandler(Actor2 component, int varp) {
		if (varp == -1) {
			run(component, component.onTimer, 0, 0);
		} else if (component.onVarTransmit != null) {
			int[] triggers = component.varTransmitTriggers;
			boolean match = triggers == null;
			for (int i = 0; !match && i < triggers.length; i++) {
				match = triggers[i] == varp;
			}

			if (match) {
				run(component, component.onVarTransmit, 0, 0);
			}
		}
	}

	static void run(Actor2 component, Object[] handler, int x, int y) {
		if (handler == null) {
			return;
		}

		ScriptEvent event = new ScriptEvent();
		event.source = component;
		event.args = handler;
		event.mouseX = x * -1208391787;
		event.mouseY = y * 888114967;
		ScriptVm.executeScript(event);
	}
}
