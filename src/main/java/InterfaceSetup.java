/**
 * The event pass of the interfaces, run each frame before they are drawn: it runs the mouse
 * handlers of the component the last pass found under the mouse, the drag handlers of the
 * component being dragged, the var, inventory and stat handlers for the varps, inventories and
 * stats changed since the last pass (BitFields.changed, client.changedInventories,
 * client.changedStats), the chat, friend and misc handlers when a chat line came, a friend or
 * ignore list or the run energy or weight changed, and the timer handlers of every component of
 * the main interface and its sub-interfaces, then starts a new drawing pass.
 */
public class InterfaceSetup {

	/** The handlers runHandlers runs: onTimer, onVarTransmit, ... onDialogAbort. */
	static final int TIMER = 0, VAR = 1, INV = 2, STAT = 3, CHAT = 4, FRIEND = 5, MISC = 6, DIALOG_ABORT = 7;

	/** The component under the mouse on the previous pass, and whether a button was held. */
	static Actor2 lastHovered;

	/**
	 * The pressed state of the last pass, so onRelease fires on the first pass after the button
	 * goes up.
	 */
	static boolean held;

	/** How many entries of BitFields.changed, changedInventories and changedStats the pass has handled. */
	static int varsSeen;
	static int inventoriesSeen;
	static int statsSeen;

	/** The client.chatRedrawCycle, listChangeCycle and miscChangeCount the pass has handled. */
	static int chatSeen;
	static int listsSeen;
	static int miscSeen;

	static void prepare(int rootId, int guard) {
		try {
			Actor2 hovered = HoverState.hoveredWidget;
			int mouseX = GameConfig.mouseX * 1803450017;
			int mouseY = GameConfig.mouseY * 622311019;
			// When the component under the mouse changes, the old one gets onMouseLeave and the
			// new one onMouseOver; otherwise the same one gets onMouseRepeat on every pass.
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
				// A click this tick wins over the held and released handlers, and uses the click's
				// own position.
				if (GameConfig.clickType * 1818245093 != 0) {
					run(hovered, hovered.onClick, GameConfig.clickX * -1059697353, GameConfig.clickY * 2031134319);
				} else if (pressed) {
					run(hovered, hovered.onHold, mouseX, mouseY);
					run(hovered, hovered.onClickRepeat, mouseX, mouseY);
				} else if (held) {
					// Fires only while the mouse is still over a component when the button goes
					// up.
					run(hovered, hovered.onRelease, mouseX, mouseY);
				}

				int wheel = client.mouseWheelRotation * 1449886505;
				if (wheel != 0) {
					// the event's mouse y is the wheel's clicks (negative: up)
					run(hovered, hovered.onScroll, mouseX, wheel);
				}
			}

			held = pressed;
			Actor2 dragged = SceneBuilder2.draggedWidget;
			if (dragged != null) {
				// a drag begun by ScriptVm.processClientInput starts once the mouse has moved past
				// the dead zone after the dead time, and ends when the button is let go
				client.dragCycle++;
				if (pressed) {
					// Distance is measured as |dx| + |dy|. With a dead zone of 5, a move of 3
					// across and 3 down (6) is enough once the dead time has passed.
					int moved = Math.abs(mouseX - client.dragStartX * 283560057) + Math.abs(mouseY - client.dragStartY * -1738727241);
					if (!client.dragStarted && moved > dragged.dragDeadZone * 169067683 && client.dragCycle > dragged.dragDeadTime * -159150303) {
						client.dragStarted = true;
						run(dragged, dragged.onDragStart, mouseX, mouseY);
					}
				} else {
					if (client.dragStarted) {
						run(dragged, dragged.onDragComplete, mouseX, mouseY);
					}

					// The drag ends whether or not it started, but onDragComplete only runs for a
					// drag that did start.
					ClientStateManager.flagEntityVisible(dragged, -876726735);
					SceneBuilder2.draggedWidget = null;
				}
			}

			// Each call returns the count it reached, so the next pass handles only the newer
			// changes.
			varsSeen = runChanged(rootId, VAR, BitFields.changed, BitFields.changedCount, varsSeen);
			inventoriesSeen = runChanged(rootId, INV, client.changedInventories, client.changedInventoryCount, inventoriesSeen);
			statsSeen = runChanged(rootId, STAT, client.changedStats, client.changedStatCount, statsSeen);
			chatSeen = runOnChange(rootId, CHAT, client.chatRedrawCycle, chatSeen);
			listsSeen = runOnChange(rootId, FRIEND, client.listChangeCycle, listsSeen);
			miscSeen = runOnChange(rootId, MISC, client.miscChangeCount, miscSeen);
			// Timer handlers run on every pass, after all the change handlers.
			runHandlers(rootId, TIMER, 0);
			// the drawing pass that follows is a new one: what the handlers above changed was
			// drawn in the last pass, whose slots updateInterface now marks
			client.activeWidgetGroup += 1787429353;
		} catch (RuntimeException e) {
			throw client.wrapException(e, "InterfaceSetup.prepare(" + ')');
		}
	}

	/**
	 * Runs the handlers of kind for the changes from seen to count of a ring of the last 32 (older
	 * ones are lost); returns count, the changes now seen.
	 */
	static int runChanged(int rootId, int kind, int[] changed, int count, int seen) {
		// Only the last 32 changes are kept. With seen 10 and count 50, entries 18..49 run and
		// 10..17 are skipped. i & 31 picks the ring slot.
		for (int i = Math.max(seen, count - 32); i < count; i++) {
			runHandlers(rootId, kind, changed[i & 31]);
		}

		return count;
	}

	/** Runs the handlers of kind when value is no longer the one seen; returns value, now seen. */
	static int runOnChange(int rootId, int kind, int value, int seen) {
		if (value != seen) {
			runHandlers(rootId, kind, 0);
		}

		return value;
	}

	/**
	 * Every component of the group with a handler of kind runs it; for a var, inventory or stat
	 * handler only when its triggers hold id (or it has none). The open sub-interfaces follow.
	 */
	static void runHandlers(int groupId, int kind, int id) {
		// A group that is not loaded yet is skipped for this pass.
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

			runHandler(component, kind, id);
			// Only one level of children is visited here; deeper levels are reached through
			// sub-interfaces.
			if (component.children != null) {
				for (int j = 0; j < component.children.length; j++) {
					if (component.children[j] != null) {
						runHandler(component.children[j], kind, id);
					}
				}
			}

			// Sub-interfaces are keyed by the decoded component id. The group check stops a group
			// from recursing straight into itself.
			CacheEntry2 sub = (CacheEntry2) client.subInterfaces.get(component.id * 1927800497);
			if (sub != null && sub.groupId * 1832007017 != groupId) {
				runHandlers(sub.groupId * 1832007017, kind, id);
			}
		}
	}

	static void runHandler(Actor2 component, int kind, int id) {
		// Any kind past MISC selects onDialogAbort.
		Object[] handler = kind == TIMER ? component.onTimer : kind == VAR ? component.onVarTransmit : kind == INV ? component.onInvTransmit
				: kind == STAT ? component.onStatTransmit : kind == CHAT ? component.onChatTransmit : kind == FRIEND ? component.onFriendTransmit
				: kind == MISC ? component.onMiscTransmit : component.onDialogAbort;
		int[] triggers = kind == VAR ? component.varTransmitTriggers : kind == INV ? component.invTransmitTriggers : kind == STAT ? component.statTransmitTriggers : null;
		// Kinds without triggers, and components with none, always match. Otherwise the loop stops
		// at the first trigger equal to id.
		boolean match = triggers == null;
		for (int i = 0; !match && i < triggers.length; i++) {
			match = triggers[i] == id;
		}

		if (match) {
			// Handlers run from here get mouse position 0, 0.
			run(component, handler, 0, 0);
		}
	}

	static void run(Actor2 component, Object[] handler, int x, int y) {
		if (handler == null) {
			return;
		}

		ScriptEvent event = new ScriptEvent();
		event.source = component;
		event.args = handler;
		// The position is stored encoded in the event for the script VM to read.
		event.mouseX = x * -1208391787;
		event.mouseY = y * 888114967;
		ScriptVm.executeScript(event);
	}
}
