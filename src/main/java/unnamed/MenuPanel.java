/*
 * Draws and drives a selectable panel that runs in one of several modes: a scrolling list of items
 * or text rows, a hero equipment screen with seven slots, a five-slot skill grid, and a carousel
 * of fabao entries. First a setup call (setItemMenu, setRowMenu, openHero, openSkillMenu or
 * setFabaoList) fills the shared fields selected, firstVisible, itemCount, slotPositions, images
 * and cursor. Then paint picks a painter by state and mode, and handleKey picks a key handler by
 * mode; each handler moves selected and returns a result code or -1. A text box under the panel
 * scrolls the current description using scrollTick. The panel passes itself to ConfirmDialog, and
 * its onSelect and onChange handlers change Game2 globals, save them and show popups.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 选择菜单面板组件
 */
public final class MenuPanel extends Widget implements ActionListener {

	/**
	 * Rows given to setRowMenu. Column 0 is the label that paintRows draws, and column 1 is the
	 * text that updateRowDescription shows.
	 */
	private String[][] rows;

	/**
	 * Number of selectable entries in the current mode: the list length, 7 hero slots, 5 skills,
	 * or the number of fabao ids.
	 */
	private int itemCount;

	/**
	 * Items listed by setItemMenu. The list painters index it from firstVisible, and the mode 24,
	 * 1 and 20 key results read ids from it.
	 */
	public Item[] items;

	/**
	 * Number of rows that fit on screen. layoutRows sets it to totalHeight / rowSize, capped at
	 * itemCount. Mode 23 and setFabaoList set it straight to itemCount.
	 */
	private int visibleRows;

	/**
	 * Index of the top visible row. setFabaoList sets it to -1, and handleFabaoKey moves the
	 * selection only while it is still -1.
	 */
	public int firstVisible;

	/**
	 * Left edge of the list rows (x + 8). paintEquipment and paintGrid overwrite it with the x of
	 * the selected slot.
	 */
	private int cursorX;

	/**
	 * Top of the first visible row, y + margin. Row n on screen is drawn at rowY + n * rowHeight.
	 */
	private int rowY;

	/**
	 * Vertical distance between list rows, also used to place the cursor.
	 */
	private int rowHeight;

	/**
	 * Padding of 10, set by both constructors. Twice this value is taken off height to get the
	 * list area.
	 */
	private int margin;

	/**
	 * Highlight drawn over the selected entry. Only setItemMenu and setRowMenu create it; the
	 * other setup calls reuse whatever cursor is already there.
	 */
	private Portrait cursor;

	/**
	 * Owner screen. Only the one-argument constructor sets it. showMessage and the suit options in
	 * onSelect read it.
	 */
	private GameContext screen;

	/**
	 * Text for the detail box. It is also drawn in place of the rows when the item list is null.
	 */
	private String description;

	/**
	 * Scroll bar, created for scrolling lists. paint draws it only while hasItems is set.
	 */
	private ScrollBar scrollBar;

	/**
	 * Colour of unselected rows. paintItemList overwrites it with each item's colour as it draws
	 * that item.
	 */
	private int textColor = 0xFFFFFF;

	/**
	 * Icon sheet that setItemMenu loads according to iconType.
	 */
	private Image icon;

	/**
	 * Sprite cut from icon into 25-pixel frames, or 24-pixel frames for iconType 100. It is
	 * created once and then only has its sheet replaced.
	 */
	private Sprite iconFrame;

	/**
	 * While this is false, handleKey ignores every key.
	 */
	private boolean active;

	/**
	 * Scroll offset of the text being scrolled. It is reset to 0 when the selection changes. Once
	 * it reaches the limit returned by drawScrollText, it is set to minus the box height.
	 */
	private int scrollTick;

	public int category = 0;

	/**
	 * Picks the painter and the key handler: 4 is the equipment screen, 14 the skill grid, 22 the
	 * fabao carousel, and any other value the item list.
	 */
	private int mode = 0;

	/**
	 * paintText draws the description box only while this is true. openSkillMenu sets it; openHero
	 * and setFabaoList clear it.
	 */
	private boolean fullDetail = true;

	/**
	 * Animated frame drawn behind the suit label. paintEquipment creates it the first time the
	 * hero has a suit.
	 */
	private Portrait ornament;

	/**
	 * This table has two layouts. openHero stores absolute {x, y} pairs for seven equipment slots.
	 * openSkillMenu stores {skill id, x, y} for five skills, already shifted by the panel origin.
	 * paintEquipment and handleSlotKey use the first layout; paintGrid, handleSkillKey and
	 * refreshDescription use the second.
	 */
	private int[][] slotPositions;

	/**
	 * Image table whose layout depends on the setup call: openHero fills eleven entries,
	 * setFabaoList four and openSkillMenu one. Later setup calls keep an existing array (openHero
	 * only swaps entry 0), so clearData sets it to null before another layout is needed.
	 */
	private Image[] images;

	/**
	 * Counter passed to GameMenu.drawBlinkArrow; the value it returns is stored back here on every
	 * paint.
	 */
	public int blinkTick;

	/**
	 * Second icon sprite. paintGrid uses it for skills at durability 0 or below, and
	 * paintEquipment uses it for slots 5 and 6.
	 */
	private Sprite skillIcon;

	/**
	 * Number of frames paintText has held the text at offset 0; scrolling starts after 10.
	 */
	public int pauseTicks = 0;

	public Role hero;

	/**
	 * Painter selector used by paint: 1 means paint by mode, 2 the item list, 3 the text rows.
	 * setItemMenu sets 1 and setRowMenu sets 3.
	 */
	private byte state;

	/**
	 * Fabao ids shown by the carousel, in order. hasItem and isEquipped look these up in items.
	 */
	public int[] fabaoIds;

	/**
	 * Line segments {x1, y1, x2, y2} in paintGrid, measured from the position of the first skill
	 * slot.
	 */
	public int[][] dividers;

	/**
	 * Number of carousel cells paintFabao centres; setFabaoList sets it to 5.
	 */
	public int slotCount;

	/**
	 * Skill text built by refreshDescription. updateDescription copies it into description in
	 * modes 14 and 23.
	 */
	public String tooltip;

	/**
	 * Drops every loaded image, sprite and list so the next setup call rebuilds them. selected,
	 * firstVisible, itemCount, visibleRows and hero are kept, so the next setup clamps or resets
	 * the selection itself.
	 */
	public final void clearData() {
		this.scrollBar = null;
		this.items = null;
		this.cursor = null;
		this.ornament = null;
		this.mode = 0;
		this.category = 0;
		this.scrollTick = 0;
		this.blinkTick = 0;
		this.slotPositions = null;
		this.iconFrame = null;
		this.skillIcon = null;
		this.images = null;
		this.icon = null;
		this.description = null;
		this.tooltip = null;
		this.fabaoIds = null;
		this.rows = null;
	}

	/**
	 * Builds a panel with no owner screen.
	 */
	public MenuPanel() {
		this.margin = 10;
		this.setActive(false);
	}

	public MenuPanel(GameContext screen) {
		this.margin = 10;
		this.setActive(false);
		this.screen = screen;
	}

	/**
	 * Sets up a list of items. iconType picks the icon sheet: 0 to 3, or 100 for skills, which
	 * also loads a second 24-pixel sheet into skillIcon; any other value loads no icon. Mode 5
	 * gets the two-frame item.png cursor showing frame 1, and other modes get an animated
	 * four-frame cursor. The list is then laid out by applyItems.
	 */
	public final void setItemMenu(Item[] itemList, int iconType, int mode, int category) {
		this.mode = mode;
		this.icon = null;
		switch (iconType) {
			case 0:
				this.icon = Drawing.loadImage("/res/ui/medicineIcon.png");
				break;
			case 1:
				this.icon = Drawing.loadImage("/res/ui/equipmentIcon.png");
				break;
			case 2:
				this.icon = Drawing.loadImage("/res/ui/missionIcon.png");
				break;
			case 3:
				this.icon = Drawing.loadImage("/res/ui/comboIcon.png");
				break;
			case 100:
				this.icon = Drawing.loadImage("/res/ui/skillIcon.png");
				this.skillIcon = new Sprite(Drawing.loadImage("/res/ui/skillIcon1.png"), 24, 24);
				break;
		}
		this.category = category;
		if (this.icon != null) {
			if (this.iconFrame == null)
				this.iconFrame = new Sprite(this.icon, iconType == 100 ? 24 : 25, iconType == 100 ? 24 : 25);
			else
				this.iconFrame.setImage(this.icon);
		}
		// Mode 5 uses a still cursor; every other mode plays the animation with a frame delay of
		// 50.
		if (mode == 5) {
			this.cursor = new Portrait(Drawing.loadImage("/res/ui/item.png"), 2, 0, 0);
			this.cursor.frame = 1;
		} else {
			this.cursor = new Portrait(Drawing.loadImage("/res/ui/zhuan.png"), 4, 0, -1);
			this.cursor.frameDelay = 50;
			this.cursor.play();
		}
		// Row height is the icon frame width plus margin, or the font height when there is no icon
		// sprite. Example: iconType 1 gives 25-pixel frames, so rows are 25 + 10 = 35 pixels
		// apart.
		this.applyItems(itemList, (this.iconFrame == null ? Drawing.fontHeight : this.iconFrame.getWidth() + this.margin));
		this.state = 1;
	}

	/**
	 * Sets up a list of text rows, where each row is a {label, description} pair, and draws it
	 * through paintRows in state 3. The cursor, scroll bar and row layout are built the same way
	 * as for the default item modes in applyItems.
	 */
	public final void setRowMenu(String[][] rowData, int mode, int rowHeight) {
		this.setActive(true);
		this.rows = rowData;
		this.rowHeight = rowHeight;
		this.mode = mode;
		this.state = 3;
		// Clamps against the new row count before itemCount is updated, because keepInside takes
		// the count as an argument.
		this.keepInside(this.rows.length);
		this.cursorX = this.x + 8;
		this.rowY = this.y + this.margin;
		this.cursor = new Portrait(Drawing.loadImage("/res/ui/item.png"), 2, 0, 0);
		this.cursor.frame = 1;
		this.itemCount = rowData.length;
		this.updateRowDescription();
		this.hasItems = true;
		this.scrollBar = new ScrollBar();
		// The list area is height minus both margins. Example: height 200 and rowHeight 20 give
		// (200 - 20) / 20 = 9 rows.
		this.layoutRows(rowHeight, this.height - (this.margin << 1));
	}

	/**
	 * Keeps the selection inside a list of count entries, and pulls the visible window back so
	 * that it ends at the last entry.
	 */
	private final void keepInside(int count) {
		// Example: with count 3, a selection of 5 becomes 2. An empty list (count 0) leaves
		// selected at -1.
		this.selected = this.selected >= count ? count - 1 : this.selected;
		// Example: visibleRows 4, firstVisible 2 and count 3 give 2 + 4 > 3, so firstVisible
		// becomes max(0, 3 - 4) = 0.
		this.firstVisible = this.firstVisible + this.visibleRows > count ? Math.max(0, count - this.visibleRows) : this.firstVisible;
	}

	/**
	 * Stores the list and prepares selection, position and scrolling for the current mode.
	 */
	private final void applyItems(Item[] itemList, int rowHeight) {
		this.items = null;
		this.items = itemList;
		// With a null list, modes 4 and 22 still become active, since paintEquipment and
		// paintFabao draw from the hero or the fabao ids. Mode 5 and the other modes only store a
		// message in description, which the list painters draw in place of rows; active is left as
		// it was.
		if (itemList == null) {
			this.hasItems = false;
			switch (this.mode) {
				case 4:
					this.setActive(true);
					return;
				case 5:
					this.description = "没有接任务！";
					return;
				case 22:
					this.setActive(true);
					return;
				default:
					this.description = "背包中没有此类物品！";
					return;
			}
		}
		this.setActive(true);
		this.hasItems = true;
		switch (this.mode) {
			// Mode 22 stops here. Its itemCount and selection come from setFabaoList.
			case 22:
				return;
			// Mode 23 shows every item at once without a scroll bar, so visibleRows is the full
			// count.
			case 23:
				this.itemCount = itemList.length;
				this.visibleRows = this.itemCount;
				this.keepInside(this.itemCount);
				this.cursorX = this.x + 8;
				this.rowY = this.y + this.margin;
				this.rowHeight = rowHeight;
				this.updateDescription();
				return;
			// Default modes get a fresh scroll bar sized to the list area.
			default:
				this.itemCount = itemList.length;
				this.keepInside(this.itemCount);
				this.cursorX = this.x + 8;
				this.rowY = this.y + this.margin;
				this.rowHeight = rowHeight;
				this.scrollBar = new ScrollBar();
				this.layoutRows(rowHeight, this.height - (this.margin << 1));
				this.updateDescription();
		}

	}

	/**
	 * Draws nothing while hidden. Otherwise it draws the painter chosen by state, then the scroll
	 * bar when there are items, then the description box.
	 */
	public final void paint(Graphics g) {
		if (this.visible) {
			switch (this.state) {
				case 1:
					this.paintByMode(g);
					break;
				case 2:
					Game2.ui.drawPanel(g, this.x, this.y, this.width, this.height);
					this.paintItems(g);
					break;
				case 3:
					Game2.ui.drawPanel(g, this.x, this.y, this.width, this.height);
					this.paintRows(g);
					break;
			}
			if (this.hasItems && scrollBar != null) {
				this.scrollBar.paint(g);
			}
			this.paintText(g);
		}
	}

	/**
	 * Maps equipment to a frame of the equipment icon sheet. Each slot type owns three frames
	 * starting at 0, 3, 9, 6, 12, 15 or 18, and variant picks one of them: 1 for level 6 and up,
	 * else 2 for kind 5, else 0. Example: slotType 3 at level 7 gives 15 + 1 = 16. SlotType 2 with
	 * an unlisted subType gives 0, and so does any other slot type.
	 */
	public static final int getEquipIcon(Equipment equip) {
		int variant = 0;
		if (equip.level >= 6) {
			variant = 1;
		} else if (equip.kind == 5) {
			variant = 2;
		}
		switch (equip.slotType) {
			case 0:
				return 0 + variant;
			case 1:
				return 3 + variant;
			case 2:
				switch (equip.subType) {
					case 10:
						return 6 + variant;
					case 20:
						return 12 + variant;
					case 23:
						return 9 + variant;
					default:
						return 0;
				}
			case 3:
				return 15 + variant;
			case 4:
				return 18 + variant;
			default:
				break;
		}
		return 0;
	}

	/**
	 * Indexes 0 to 4 read the hero's equipment slots; 5 and 6 read skills[0] and skills[1]. This
	 * matches the seven slot positions from openHero.
	 */
	private final Equipment getEquipAt(int index) {
		return index < 5 ? this.hero.equipment[index] : this.hero.skills[index - 5];
	}

	/**
	 * Draws the mode 4 hero screen in this order: portrait, coloured name strip with blinking
	 * arrows, scrolled text for the selected slot, suit ornament, seven slot icons with the
	 * cursor, four stat rows and six suit counters. It reads images and slotPositions as openHero
	 * laid them out.
	 */
	public final void paintEquipment(Graphics g) {
		// The panel reaches from 5 pixels above slot 5 down to 30 below the top of slot 6 (25 for
		// the icon plus 5).
		Game2.ui.drawPanel(g, this.x, this.slotPositions[5][1] - 5, this.width, this.slotPositions[6][1] + 5 + 25 - (this.slotPositions[5][1] - 5));
		g.drawImage(this.images[0], 38, 38, 0);
		g.setColor(0, 128, 0);
		int nameX = this.images[0].getWidth() + this.x + 60;
		int textLimit = 0;
		// Centres the name strip in the space to the right of the portrait; the strip is a third
		// of the name sheet wide.
		nameX += (this.width - nameX - this.images[10].getWidth() / 3) / 2;
		Game2.ui.fillPanel(g, nameX - 40, 15, this.images[10].getWidth() / 3 + 20 + 40 + 15, 32);
		Drawing.drawFrame(g, this.images[10], nameX, 15 + (32 - this.images[10].getHeight()) / 2, this.images[10].getWidth() / 3, this.images[10].getHeight(), GameMenu.getColorIndex(this.hero.roleId), 1);
		this.blinkTick = GameMenu.drawBlinkArrow(g, nameX - 20, nameX + this.images[10].getWidth() / 3 + 10, 15 + (32 - this.images[10].getHeight()) / 2 + (this.images[10].getHeight() - this.images[7].getHeight()) / 2, this.images[7], this.blinkTick);
		int infoX = this.images[0].getWidth() + this.x + 60;
		if (this.getEquipAt(this.selected) == null) {
			if (this.selected < 5) {
				g.drawString("没有穿装备", infoX + 10, 60, 0);
			} else {
				g.drawString("没有穿法宝", infoX + 10, 60, 0);
			}
		} else {
			int infoHeight = this.images[0].getHeight() - 30;
			// Slot type 5 shows name plus info in white. Other slot types show the item's own
			// detail text in its own colour.
			if (this.getEquipAt(this.selected).slotType == 5) {
				textLimit = Drawing.drawScrollText(g, this.getEquipAt(this.selected).name + "\n" + this.getEquipAt(this.selected).info, infoX, 60, 240 - infoX - 20, infoHeight, 0xFFFFFF, this.scrollTick);
			} else {
				textLimit = Drawing.drawScrollText(g, this.getEquipAt(this.selected).detail, infoX, 60, 240 - infoX - 20, infoHeight, this.getEquipAt(this.selected).color, this.scrollTick);
			}
			// A positive limit means the text overflows the box. scrollTick then grows by one per
			// paint and, once it passes the limit, restarts at minus the box height.
			if (textLimit > 0) {
				++this.scrollTick;
				if (this.scrollTick >= textLimit) {
					this.scrollTick = -infoHeight;
				}
			} else {
				this.scrollTick = 0;
			}
		}
		// A suitIndex of 0 or more means a suit is active. Its label frame comes from eqwords.png,
		// which is loaded into the spare images[5] entry together with the ornament the first
		// time.
		if (this.hero.suitIndex >= 0) {
			if (this.ornament == null) {
				this.ornament = new Portrait(Drawing.loadImage("/res/ui/tao.png"), 4, 0, -1);
				this.ornament.frameDelay = 50;
				this.ornament.play();
				this.ornament.setPosition(10, this.slotPositions[0][1] - 5);
				this.images[5] = Drawing.loadImage("/res/ui/eqwords.png");
			}
			Drawing.drawFrame(g, this.images[5], 10 + (this.ornament.getWidth() - this.images[5].getWidth() / 6) / 2, this.slotPositions[0][1] - 5 + (this.ornament.getHeight() - this.images[5].getHeight()) / 2, this.images[5].getWidth() / 6, this.images[5].getHeight(), this.hero.suitIndex, 1);
			this.ornament.paint(g);
		}
		// Slots 0 to 4 draw an icon chosen by getEquipIcon, and slots 5 and 6 draw a skillIcon
		// frame from mapIconCode. An empty slot shows images[4] instead.
		for (int slot = 0; slot < 7; ++slot) {
			if (this.getEquipAt(slot) != null) {
				if (slot < 5) {
					this.iconFrame.setFrame(getEquipIcon(this.getEquipAt(slot)));
					this.iconFrame.setPosition(this.slotPositions[slot][0], this.slotPositions[slot][1]);
					this.iconFrame.paint(g);
				} else {
					this.skillIcon.setFrame(this.mapIconCode(this.getEquipAt(slot).id));
					this.skillIcon.setPosition(this.slotPositions[slot][0], this.slotPositions[slot][1]);
					this.skillIcon.paint(g);
				}
			} else {
				g.drawImage(this.images[4], this.slotPositions[slot][0], this.slotPositions[slot][1], 0);
			}
		}
		// The cursor is placed 2 pixels up and to the left of the selected slot, so it frames the
		// icon.
		int cursorY = this.slotPositions[this.selected][1];
		this.cursorX = this.slotPositions[this.selected][0];
		this.cursor.setPosition(this.cursorX - 2, cursorY - 2);
		this.cursor.paint(g);
		// Frames 0 and 1 of the ui.png strip are drawn at the left edge, centred vertically in the
		// gap between slot 5 and slot 6.
		Drawing.drawFrame(g, this.images[1], this.x + 5, this.slotPositions[5][1] + 10 + (this.slotPositions[6][1] - this.slotPositions[5][1] - this.images[1].getHeight()) / 2, this.images[1].getWidth() / 9, this.images[1].getHeight(), 0, 1);
		Drawing.drawFrame(g, this.images[1], this.x + 5 + (this.images[1].getWidth() >> 3), this.slotPositions[5][1] + 10 + (this.slotPositions[6][1] - this.slotPositions[5][1] - this.images[1].getHeight()) / 2, this.images[1].getWidth() / 9, this.images[1].getHeight(), 1, 1);
		// Each stat row draws a label frame from attrib.png (cut into six rows) and a number in
		// num4.png. The first two values add an equipment sum to a hero stat and are clamped at
		// zero.
		int statValue = this.hero.getEquipWeightSum();
		int statY = this.slotPositions[5][1];
		Drawing.drawFrame(g, this.images[8], 120, statY, this.images[8].getWidth(), this.images[8].getHeight() / 6, 4, 0);
		// Moves down by half the difference between a label row and a num1 digit, so the number
		// sits centred beside the label. Example: a 20-pixel row and a 10-pixel digit give 5.
		statY += this.images[8].getHeight() / 6 - this.images[9].getHeight() >> 1;
		statValue += this.hero.getDodge();
		if (statValue < 0) {
			statValue = 0;
		}

		Drawing.drawNumber(g, this.images[6], statValue, 160, statY + 2, 11);
		statValue = this.hero.getEquipValueSum();
		statY += this.images[8].getHeight() / 6;
		Drawing.drawFrame(g, this.images[8], 120, statY, this.images[8].getWidth(), this.images[8].getHeight() / 6, 5, 0);
		statY += this.images[8].getHeight() / 6 - this.images[9].getHeight() >> 1;
		statValue += this.hero.getCrit();
		if (statValue < 0) {
			statValue = 0;
		}

		Drawing.drawNumber(g, this.images[6], statValue, 160, statY + 2, 11);
		statY += this.images[8].getHeight() / 6;
		Drawing.drawFrame(g, this.images[8], 120, statY, this.images[8].getWidth(), this.images[8].getHeight() / 6, 2, 0);
		statY += this.images[8].getHeight() / 6 - this.images[9].getHeight() >> 1;
		Drawing.drawNumber(g, this.images[6], this.hero.getAttack(), 160, statY + 2, 11);
		statY += this.images[8].getHeight() / 6;
		Drawing.drawFrame(g, this.images[8], 120, statY, this.images[8].getWidth(), this.images[8].getHeight() / 6, 3, 0);
		statY += this.images[8].getHeight() / 6 - this.images[9].getHeight() >> 1;
		Drawing.drawNumber(g, this.images[6], this.hero.getDefense(), 160, statY + 2, 11);
		Game2.ui.drawPanel(g, this.x, this.slotPositions[6][1] + 35, this.width, 60);
		statY = this.slotPositions[6][1] + 40;
		Drawing.drawFrame(g, this.images[1], this.x + 15, statY + 1 * (this.images[1].getHeight() + 5), this.images[1].getWidth() / 9, this.images[1].getHeight(), 2, 1);

		// Six suit counters in a two-column grid with columns 80 pixels apart, using frames 3 to 8
		// of the ui.png strip. Example: suit 3 lands in column 3 % 2 = 1 and row 3 / 2 = 1.
		for (int suit = 0; suit < 6; ++suit) {
			int suitX = this.slotPositions[5][0] + suit % 2 * 80;
			Drawing.drawFrame(g, this.images[1], suitX, statY + suit / 2 * (this.images[1].getHeight() + 5), this.images[1].getWidth() / 9, this.images[1].getHeight(), 3 + suit, 1);
			Drawing.drawNumberAt(g, this.images[6], this.hero.suitCounts[suit], 5, suitX + this.images[1].getWidth() / 9 + 5, statY + suit / 2 * (this.images[1].getHeight() + 5) + 2, 11, 10);
		}

	}

	/**
	 * Draws the mode 14 skill tree: the divider lines first, then the five skills, then the
	 * cursor. Each skill uses iconFrame when the hero's durability value for its id is above zero,
	 * and skillIcon otherwise; these are the two sheets setItemMenu loads for iconType 100.
	 */
	public final void paintGrid(Graphics g) {
		Game2.ui.drawBorder(g, this.x, this.y - 6, this.width, 1);

		int index;
		for (index = 0; index < this.dividers.length; ++index) {
			// Each divider is shifted by the first slot's position. Example: for role 10 with the
			// first slot at (x + 30, y), {12, 12, 66, 12} runs from (x + 42, y + 12) to (x + 96, y
			// + 12).
			Drawing.drawThickLine(g, 0xFFFFFF, this.dividers[index][0] + this.slotPositions[0][1], this.dividers[index][1] + this.slotPositions[0][2], this.dividers[index][2] + this.slotPositions[0][1], this.dividers[index][3] + this.slotPositions[0][2], 2);
		}

		for (index = 0; index < this.itemCount; ++index) {
			if (this.hero.getItemDurability(this.slotPositions[index][0]) > 0) {
				this.iconFrame.setFrame(ItemInventory.findSkill(this.slotPositions[index][0]).iconId);
				this.iconFrame.setPosition(this.slotPositions[index][1], this.slotPositions[index][2]);
				this.iconFrame.paint(g);
			} else {
				this.skillIcon.setFrame(ItemInventory.findSkill(this.slotPositions[index][0]).iconId);
				this.skillIcon.setPosition(this.slotPositions[index][1], this.slotPositions[index][2]);
				this.skillIcon.paint(g);
			}
		}

		// The extra -1 here, together with the -2 below, places the cursor 3 pixels above and to
		// the left of the slot.
		int cursorY = this.slotPositions[this.selected][2] - 1;
		this.cursorX = this.slotPositions[this.selected][1] - 1;
		this.cursor.setPosition(this.cursorX - 2, cursorY - 2);
		this.cursor.paint(g);
	}

	/**
	 * Returns the listed item whose id equals fabaoIds[index], cast to Equipment. Returns null
	 * when there is no list or no match.
	 */
	public final Equipment findEquip(int index) {
		if (this.items == null) {
			return null;
		} else {
			for (int itemIndex = 0; itemIndex < this.items.length; ++itemIndex) {
				if (this.items[itemIndex].id == this.fabaoIds[index]) {
					return (Equipment) this.items[itemIndex];
				}
			}

			return null;
		}
	}

	/**
	 * Linear search of items by id; returns false for a null list.
	 */
	private final boolean hasItem(int itemId) {
		if (this.items == null) {
			return false;
		} else {
			for (int index = 0; index < this.items.length; ++index) {
				if (this.items[index].id == itemId) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Only the first item with a matching id is checked. Its inUse flag decides the result, so
	 * later duplicates never count.
	 */
	private final boolean isEquipped(int itemId) {
		if (this.items == null) {
			return false;
		} else {
			for (int index = 0; index < this.items.length; ++index) {
				if (this.items[index].id == itemId) {
					Equipment equipment = (Equipment) this.items[index];
					if (equipment.inUse) {
						return true;
					}

					return false;
				}
			}

			return false;
		}
	}

	/**
	 * Prepares the mode 22 carousel over ids. setItemMenu's mode and list are what route paint and
	 * keys here. The image table (fabao1, fabao, item, fabaowords) is loaded only if no table
	 * exists yet.
	 */
	public final void setFabaoList(Role heroRef, int[] ids, int category) {
		this.hero = heroRef;
		this.fullDetail = false;
		this.scrollTick = 0;
		this.blinkTick = 0;
		this.fabaoIds = ids;
		this.category = category;
		// The whole id list counts as visible because the carousel never scrolls a window.
		this.visibleRows = this.itemCount = this.fabaoIds.length;
		// Keeps the selection inside the new list; an empty id array leaves it at -1.
		this.selected = this.selected >= this.itemCount ? this.itemCount - 1 : this.selected;
		this.firstVisible = -1;
		if (this.images == null) {
			this.images = new Image[]{Drawing.loadImage("/res/ui/fabao1.png"), Drawing.loadImage("/res/ui/fabao.png"), Drawing.loadImage("/res/ui/item.png"), Drawing.loadImage("/res/ui/fabaowords.png")};
		}

		this.slotCount = 5;
	}

	/**
	 * Draws five carousel cells 35 pixels apart, with the selected fabao in the centre cell at
	 * offset 70 and two neighbours on each side. Below them come the fabao title, two status
	 * buttons, an action button and the scrolling description. Carousel frames index the
	 * fabao1.png strip, which is cut into nine frames.
	 */
	public final void paintFabao(Graphics g) {
		int top = this.y;
		Game2.ui.drawBorder(g, this.x, top, this.width, 1);
		int frameWidth = this.images[0].getWidth() / 9;
		int frameHeight = this.images[0].getHeight();
		int left = 0;
		// Centres slotCount cells of frameWidth + 10, then shifts right by 10. Example: width 220
		// and frameWidth 25 give (220 - 175) >> 1 = 22, then 32.
		left = this.width - this.slotCount * (frameWidth + 10) >> 1;
		left += 10;
		top += 5;
		// At the ends the carousel wraps. With selection 0 the two left cells show the last two
		// entries. With selection 1 the far-left cell shows the last entry. For the last two
		// selections the right-hand cells show entries 0 and 1.
		if (this.selected == 0) {
			Drawing.drawFrame(g, this.images[0], left + 35, top + 3, frameWidth, frameHeight, this.itemCount - 1, 1);
			Drawing.drawFrame(g, this.images[0], left + 0, top + 3, frameWidth, frameHeight, this.itemCount - 2, 1);
		} else if (this.selected == 1) {
			Drawing.drawFrame(g, this.images[0], left + 0, top + 3, frameWidth, frameHeight, this.itemCount - 1, 1);
		} else if (this.selected == this.itemCount - 2) {
			Drawing.drawFrame(g, this.images[0], left + 140, top + 3, frameWidth, frameHeight, 0, 1);
		} else if (this.selected == this.itemCount - 1) {
			Drawing.drawFrame(g, this.images[0], left + 105, top + 3, frameWidth, frameHeight, 0, 1);
			Drawing.drawFrame(g, this.images[0], left + 140, top + 3, frameWidth, frameHeight, 1, 1);
		}

		// Fills cells 2 + step and 2 - step with neighbours that exist. Example: selected 3 of 9
		// puts entries 4 and 5 in cells 3 and 4, and entries 2 and 1 in cells 1 and 0.
		for (int step = 1; step < 3; ++step) {
			if (this.selected + step >= 0 && this.selected + step <= this.itemCount - 1) {
				Drawing.drawFrame(g, this.images[0], left + (2 + step) * 35, top + 3, frameWidth, frameHeight, this.selected + step, 1);
			}

			if (this.selected - step >= 0 && this.selected - step <= this.itemCount - 1) {
				Drawing.drawFrame(g, this.images[0], left + (2 - step) * 35, top + 3, frameWidth, frameHeight, this.selected - step, 1);
			}
		}

		Drawing.drawFrame(g, this.images[0], left + 70, top + 3, frameWidth, frameHeight, this.selected, 1);
		if (this.cursor != null) {
			this.cursor.setPosition(left + 70 - 2, top + 3 - 2);
			this.cursor.paint(g);
		}

		this.blinkTick = GameMenu.drawBlinkArrow(g, left - 15, this.x + this.width + 10 - left, top + (30 - this.images[2].getHeight()) / 2, this.images[2], this.blinkTick);
		Game2.ui.drawBorder(g, this.x, top + 35, this.width, 1);
		top += 40;
		int buttonX = this.x + 10;
		int titleY = top + 20 - 5;
		// The title frame for the selected entry is centred on x = 120, and the buttons and action
		// box are placed relative to it.
		Drawing.drawFrame(g, this.images[1], (240 - this.images[1].getWidth() / 9) / 2, titleY, this.images[1].getWidth() / 9, this.images[1].getHeight(), this.selected, 1);
		top += 20;
		Game2.ui.drawBox(g, buttonX, top, 60, 30, true, false, false, true);
		// Top button: frame 1 of fabaowords when the fabao is not equipped, frame 0 when it is.
		// Lower button: frame 2 when owned, frame 3 when not.
		if (!this.isEquipped(this.fabaoIds[this.selected])) {
			Drawing.drawFrame(g, this.images[3], buttonX + (60 - this.images[3].getWidth()) / 2, top + (30 - this.images[3].getHeight() / 6) / 2, this.images[3].getWidth(), this.images[3].getHeight() / 6, 1, 0);
		} else {
			Drawing.drawFrame(g, this.images[3], buttonX + (60 - this.images[3].getWidth()) / 2, top + (30 - this.images[3].getHeight() / 6) / 2, this.images[3].getWidth(), this.images[3].getHeight() / 6, 0, 0);
		}

		top += 40;
		Game2.ui.drawBox(g, buttonX, top, 60, 30, true, false, false, true);
		if (this.hasItem(this.fabaoIds[this.selected])) {
			Drawing.drawFrame(g, this.images[3], buttonX + (60 - this.images[3].getWidth()) / 2, top + (30 - this.images[3].getHeight() / 6) / 2, this.images[3].getWidth(), this.images[3].getHeight() / 6, 2, 0);
		} else {
			Drawing.drawFrame(g, this.images[3], buttonX + (60 - this.images[3].getWidth()) / 2, top + (30 - this.images[3].getHeight() / 6) / 2, this.images[3].getWidth(), this.images[3].getHeight() / 6, 3, 0);
		}

		int actionX = (240 - this.images[1].getWidth() / 9) / 2 + this.images[1].getWidth() / 9 + 5;
		int actionY = titleY + (this.images[1].getHeight() - 30 >> 1);
		// The action box appears only for an owned fabao: frame 4 when it is not equipped, frame 5
		// when it is. The two conditions never both hold, because isEquipped is true only for an
		// id that hasItem also finds.
		if (this.hasItem(this.fabaoIds[this.selected]) && !this.isEquipped(this.fabaoIds[this.selected])) {
			Game2.ui.drawBox(g, actionX, actionY, 60, 30, true, false, false, true);
			Drawing.drawFrame(g, this.images[2], actionX + 5, actionY + (30 - this.images[2].getHeight()) / 2, this.images[2].getWidth() >> 1, this.images[2].getHeight(), 1, 1);
			Drawing.drawFrame(g, this.images[3], actionX + (60 - this.images[3].getWidth()) / 2, actionY + (30 - this.images[3].getHeight() / 6) / 2, this.images[3].getWidth(), this.images[3].getHeight() / 6, 4, 0);
		}

		if (this.isEquipped(this.fabaoIds[this.selected])) {
			Game2.ui.drawBox(g, actionX, actionY, 60, 30, true, false, false, true);
			Drawing.drawFrame(g, this.images[2], actionX + 5, actionY + (30 - this.images[2].getHeight()) / 2, this.images[2].getWidth() >> 1, this.images[2].getHeight(), 1, 1);
			Drawing.drawFrame(g, this.images[3], actionX + (60 - this.images[3].getWidth()) / 2, actionY + (30 - this.images[3].getHeight() / 6) / 2, this.images[3].getWidth(), this.images[3].getHeight() / 6, 5, 0);
		}

		int textY = titleY + this.images[1].getHeight() + 10;
		int textX = this.x + 5;
		int textWidth = this.width - 10;
		// The text box runs from textY down to the bottom of the panel, y + height.
		int textHeight = this.height - textY + this.y;
		Game2.ui.drawPanel(g, textX, textY, textWidth, textHeight);
		// The text comes from the inventory's type-1 catalogue, so a fabao the hero does not own
		// is still described. For those, rarity 0 or 1 appends a line of text, and other rarities
		// add only the line break.
		Equipment treasure = (Equipment) ItemInventory.getItemByType(1, this.fabaoIds[this.selected]);
		String text = treasure.name + "\n" + treasure.info;
		if (!this.hasItem(this.fabaoIds[this.selected])) {
			text = text + "\n";
			switch (treasure.rarity) {
				case 0:
					text = text + "在剧情里可获得";
					break;
				case 1:
					text = text + "在宝箱里可获得";
			}
		}

		int textLimit = Drawing.drawScrollText(g, text, 10 + textX, textY + 10, textWidth - 20, textHeight - 20, 0xFFFFFF, this.scrollTick);
		if (textLimit > 0) {
			++this.scrollTick;
			if (this.scrollTick >= textLimit) {
				this.scrollTick = -textHeight;
			}
		} else {
			this.scrollTick = 0;
		}
	}

	/**
	 * Id of the selected list item. handleKey returns this in modes 24, 1 and 20.
	 */
	public final int getSelectedId() {
		return this.items[this.selected].id;
	}

	/**
	 * Mode 4 keys. Keys 13 and 14 step through the seven slots with wrapIndex direction 0 and 1,
	 * and restart the text scroll. Keys 17 and 19 return the slot index for an empty slot, or slot
	 * + 1000 for a filled one, so the two cases stay apart. Example: 17 on filled slot 5 returns
	 * 1005. Other keys return -1.
	 */
	private final int handleSlotKey(int keyCode) {
		switch (keyCode) {
			case 13:
				this.selected = Drawing.wrapIndex(this.selected, 7, 0);
				this.scrollTick = 0;
				break;
			case 14:
				this.selected = Drawing.wrapIndex(this.selected, 7, 1);
				this.scrollTick = 0;
				break;
			case 17:
			case 19:
				if (this.getEquipAt(this.selected) == null) {
					return this.selected;
				}
				return this.selected + 1000;
		}
		return -1;
	}

	/**
	 * Mode 14 keys. Keys 13 and 15 step one way and 14 and 16 the other, each rebuilding the
	 * description. Keys 17 and 19 learn the selected skill through equipItemSlot, but only when
	 * canLearnSkill allows it and its durability value is zero or less. Key 18 returns 100; every
	 * other path returns -1.
	 */
	private final int handleSkillKey(int keyCode) {
		switch (keyCode) {
			case 13:
				this.selected = Drawing.wrapIndex(this.selected, this.itemCount, 0);
				this.refreshDescription();
				break;
			case 15:
				this.selected = Drawing.wrapIndex(this.selected, this.itemCount, 0);
				this.refreshDescription();
				break;
			case 14:
				this.selected = Drawing.wrapIndex(this.selected, this.itemCount, 1);
				this.refreshDescription();
				break;
			case 16:
				this.selected = Drawing.wrapIndex(this.selected, this.itemCount, 1);
				this.refreshDescription();
				break;
			case 17:
			case 19:
				if (this.hero.canLearnSkill(this.slotPositions[this.selected][0]) && this.hero.getItemDurability(this.slotPositions[this.selected][0]) <= 0) {
					this.hero.equipItemSlot(this.slotPositions[this.selected][0], this.selected);
					this.refreshDescription();
				}
				break;
			case 18:
				return 100;
		}
		return -1;
	}

	/**
	 * Mode 22 keys. Keys 15 and 16 move the carousel only while firstVisible is -1. Keys 17 and 19
	 * return 1000 + id for an equipped fabao, the plain id for one that is owned but not equipped,
	 * and otherwise fall through to -1. Example: equipped id 42 returns 1042.
	 */
	private final int handleFabaoKey(int keyCode) {
		switch (keyCode) {
			case 15:
				if (this.firstVisible == -1) {
					this.selected = Drawing.wrapIndex(this.selected, this.itemCount, 0);
					this.scrollTick = 0;
				}
				break;
			case 16:
				if (this.firstVisible == -1) {
					this.selected = Drawing.wrapIndex(this.selected, this.itemCount, 1);
					this.scrollTick = 0;
				}
				break;
			case 17:
			case 19:
				if (this.isEquipped(this.fabaoIds[this.selected])) {
					return 1000 + this.fabaoIds[this.selected];
				}

				if (this.hasItem(this.fabaoIds[this.selected])) {
					return this.fabaoIds[this.selected];
				}
		}
		return -1;
	}

	/**
	 * Fills the skill table and dividers for heroes of role 10, 20 or 23. Positions are shifted by
	 * the panel origin at call time, so the panel must already be placed, and the table is rebuilt
	 * on every call.
	 */
	public final void openSkillMenu(Role heroRef, int tabIndex) {
		this.hero = heroRef;
		this.fullDetail = true;
		this.itemCount = 5;
		this.selected = 0;
		this.scrollTick = 0;
		switch (heroRef.roleId) {
			case 10:
				this.slotPositions = new int[][]{{1, 30, 0}, {2, 30, 80}, {3, 90, 0}, {4, 90, 80}, {5, 160, 40}};
				this.dividers = new int[][]{
					{12, 12, 66, 12},
					{12, 90, 41, 90},
					{40, 12, 40, 90},
					{70, 12, 105, 12},
					{70, 90, 106, 90},
					{105, 12, 105, 90},
					{105, 52, 140, 52}
				};
				break;
			case 20:
				this.slotPositions = new int[][]{{11, 30, 0}, {13, 30, 80}, {12, 90, 0}, {14, 90, 80}, {15, 160, 40}};
				this.dividers = new int[][]{
					{12, 12, 66, 12},
					{12, 92, 66, 92},
					{70, 12, 105, 12},
					{70, 90, 105, 90},
					{105, 12, 105, 90},
					{105, 52, 140, 52}
				};
				break;
			case 23:
				this.slotPositions = new int[][]{{7, 30, 0}, {8, 30, 80}, {9, 90, 0}, {6, 90, 80}, {10, 160, 40}};
				this.dividers = new int[][]{
					{12, 0, 12, 90},
					{12, 12, 66, 12},
					{40, 12, 40, 91},
					{40, 92, 75, 92},
					{70, 90, 105, 90},
					{70, 12, 106, 12},
					{105, 12, 105, 90},
					{105, 52, 140, 52}
				};
		}

		// Positive equipIds replace the default skill id of a slot. Example: role 10 at x 10, y 60
		// moves slot 4 from (160, 40) to (170, 100).
		for (int slot = 0; slot < 5; ++slot) {
			if (heroRef.equipIds[slot] > 0) {
				this.slotPositions[slot][0] = heroRef.equipIds[slot];
			}

			this.slotPositions[slot][1] += this.x;
			this.slotPositions[slot][2] += this.y;
		}

		if (this.images == null) {
			this.images = new Image[]{Drawing.loadImage("/res/ui/cao.png")};
		}

		this.refreshDescription();
	}

	/**
	 * Builds the selected skill's text into tooltip. The first line is the name plus one of three
	 * suffixes: a learnable note, a level requirement read from getSkillRequirements [1][0], or
	 * the formatted durability value. It is followed by the description of the hero's own copy of
	 * the skill, or of the catalogue entry when the hero has none.
	 */
	private final void refreshDescription() {
		this.scrollTick = 0;
		String skillName = ItemInventory.findSkill(this.slotPositions[this.selected][0]).name;
		String title;
		// Only a durability value of exactly 0 counts as not yet learned; any other value is
		// formatted and shown.
		if (this.hero.getItemDurability(this.slotPositions[this.selected][0]) == 0) {
			if (this.hero.canLearnSkill(this.slotPositions[this.selected][0])) {
				title = skillName + "(可以学习)";
			} else {
				title = skillName + "(需要" + Role.getSkillRequirements(this.slotPositions[this.selected][0])[1][0] + "级才能学习，并且前置技能要达到高级)";
			}
		} else {
			title = skillName + "(" + Item.formatDurability(this.hero.getItemDurability(this.slotPositions[this.selected][0])) + ")";
		}

		String text = title + "\n";
		if (this.hero.findItem(this.slotPositions[this.selected][0]) == null) {
			text = text + ItemInventory.findSkill(this.slotPositions[this.selected][0]).describe(this.hero);
		} else {
			text = text + this.hero.findItem(this.slotPositions[this.selected][0]).describe(this.hero);
		}

		this.tooltip = text;
		this.updateDescription();
	}

	/**
	 * Sets up mode 4 data. It uses seven slots and resets a selection above 6 to 0. It loads the
	 * hero portrait by role id and an eleven-entry image table, leaving entries 2 and 5 empty;
	 * paintEquipment fills entry 5 later. It also makes a 25-pixel skill sprite from fabao1.png
	 * and sets absolute slot positions for roles 10, 20 and 23. For any other role the previous
	 * slotPositions stay.
	 */
	public final void openHero(Role heroRef, int tabIndex) {
		this.hero = heroRef;
		this.fullDetail = false;
		this.itemCount = 7;
		if (this.selected > 6) {
			this.selected = 0;
		}

		this.category = tabIndex;
		this.scrollTick = 0;
		if (this.images == null) {
			this.images = new Image[]{Drawing.loadImage("/res/ui/hero" + heroRef.roleId + ".png"), Drawing.loadImage("/res/ui/ui.png"), null, Drawing.loadImage("/res/ui/fabao1.png"), Drawing.loadImage("/res/ui/cao.png"), null, Drawing.loadImage("/res/ui/num4.png"), Drawing.loadImage("/res/ui/item.png"), Drawing.loadImage("/res/ui/attrib.png"), Drawing.loadImage("/res/ui/num1.png"), Drawing.loadImage("/res/ui/name.png")};
		} else {
			this.images[0] = Drawing.loadImage("/res/ui/hero" + heroRef.roleId + ".png");
		}

		this.skillIcon = new Sprite(this.images[3], 25, 25);
		switch (heroRef.roleId) {
			case 10:
				this.slotPositions = new int[][]{{51, 15}, {52, 53}, {22, 75}, {70, 80}, {29, 124}, {70, 160}, {70, 190}};
				return;
			case 20:
				this.slotPositions = new int[][]{{51, 15}, {52, 53}, {27, 75}, {83, 68}, {33, 127}, {70, 160}, {70, 190}};
				break;
			case 23:
				this.slotPositions = new int[][]{{51, 15}, {52, 63}, {24, 50}, {77, 86}, {55, 120}, {70, 160}, {70, 190}};
		}

	}

	/**
	 * Copies the selected item's detail into description. Modes 23 and 14 then overwrite it with
	 * tooltip. In every case the scroll restarts at 0.
	 */
	public final void updateDescription() {
		if (this.items != null) {
			this.description = this.items[this.selected].detail;
		}
		if (this.mode == 23 || this.mode == 14) {
			this.description = this.tooltip;
		}

		this.scrollTick = 0;
	}

	/**
	 * Shows the description column of the selected text row.
	 */
	public final void updateRowDescription() {
		if (this.rows != null) {
			this.description = this.rows[this.selected][1];
		}
	}

	/**
	 * Ignores keys while inactive and sends modes 4, 14 and 22 to their own handlers. In every
	 * other mode, keys 13 and 14 move the selection and the visible window, and 15 and 16 do
	 * nothing. Keys 17 and 19 return the item id in modes 24, 1 and 20, open a dialog in mode 26
	 * and return -1, and return the selected index in the remaining modes.
	 */
	public final int handleKey(int keyCode) {
		if (!this.active) {
			return -1;
		}
		switch (this.mode) {
			case 4:
				return this.handleSlotKey(keyCode);
			case 14:
				return this.handleSkillKey(keyCode);
			case 22:
				return this.handleFabaoKey(keyCode);
			default:
				if (this.items == null && this.rows == null) {
					return -1;
				}

				switch (keyCode) {
					case 13:
						// With key 13, the window first moves up one when the selection is at or
						// above the top row. If the new selection is the last entry, the window
						// jumps to the end. Example: 10 items with 4 visible gives firstVisible 10
						// - 4 = 6.
						if (this.firstVisible != 0 && this.selected <= this.firstVisible) {
							--this.firstVisible;
						}
						this.selected = Drawing.wrapIndex(this.selected, this.itemCount, 0);
						if (this.selected == this.itemCount - 1) {
							this.firstVisible = this.itemCount - this.visibleRows;
						}
						if (this.scrollBar != null) {
							this.scrollBar.setIndex(this.selected);
						}
						this.updateDescription();
						this.updateRowDescription();
						break;
					case 14:
						Game2.log("selectIndexaaaa" + this.selected);
						Game2.log("index" + this.firstVisible);
						Game2.log("number" + this.itemCount);
						// With key 14, the window moves down one when the selection sits on the
						// bottom visible row. Example: 4 visible rows, firstVisible 2 and selected
						// 5 (5 >= 3 + 2) give firstVisible 3. A new selection of 0 returns the
						// window to the top.
						if (this.firstVisible != this.itemCount - 1 && this.selected >= this.visibleRows - 1 + this.firstVisible) {
							++this.firstVisible;
						}
						this.selected = Drawing.wrapIndex(this.selected, this.itemCount, 1);
						if (this.selected == 0) {
							this.firstVisible = 0;
						}
						if (this.scrollBar != null) {
							this.scrollBar.setIndex(this.selected);
						}
						this.updateDescription();
						this.updateRowDescription();
						break;
					case 15:
						return -1;
					case 16:
						return -1;
					case 17:
					case 19:
						if (this.mode != 24 && this.mode != 1 && this.mode != 20) {
							if (this.mode == 26) {
								return this.openSystemPanel();
							}
							return this.selected;
						}
						return this.getSelectedId();
				}
		}
		return -1;
	}

	/**
	 * Fits totalHeight / rowSize rows, never more than itemCount, and places the scroll bar 10
	 * pixels in from the right edge. The bar scrolls only when some rows stay hidden. Example:
	 * totalHeight 180 and rowSize 35 give 5 rows, and 8 items make the bar scrollable.
	 */
	private final void layoutRows(int rowSize, int totalHeight) {
		this.visibleRows = totalHeight / rowSize;
		if (this.itemCount < this.visibleRows) {
			this.visibleRows = this.itemCount;
		}
		int barX = this.x + this.width - 10;
		int barY = this.y + 8;
		this.scrollBar.setBounds(barX, barY, totalHeight - 8);
		this.scrollBar.setCount(this.itemCount);
		this.scrollBar.setIndex(this.selected);
		if (this.itemCount > this.visibleRows) {
			this.scrollBar.setScrollable(true);
		} else {
			this.scrollBar.setScrollable(false);
		}
	}

	/**
	 * State 2 painter. It draws the cursor at the selected row's offset from firstVisible, then
	 * visibleRows item names starting at firstVisible, with the selected name in 0xF1DE63. A null
	 * list shows description instead.
	 */
	private final void paintItems(Graphics g) {
		if (this.items != null) {
			int cursorY = this.rowY + (this.selected - this.firstVisible) * this.rowHeight;
			this.cursor.setPosition(this.cursorX, cursorY);
			this.cursor.paint(g);
			int textX = this.cursorX + (this.cursor != null ? this.cursor.getWidth() : 0) + 5;
			int textY = this.y + this.margin;

			for (int row = 0; row < this.visibleRows; ++row) {
				if (this.selected == row + this.firstVisible) {
					g.setColor(0xF1DE63);
				} else {
					g.setColor(this.textColor);
				}

				g.drawString(this.items[row + this.firstVisible].getDisplayName(), textX, textY + row * this.rowHeight, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			g.setColor(0xFFFFFF);
			g.drawString(this.description, this.x + 15, this.y + 10, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * State 3 painter. Same layout as paintItems, using the label column of rows; with no rows it
	 * draws nothing.
	 */
	private final void paintRows(Graphics g) {
		if (this.rows != null) {
			int cursorY = this.rowY + (this.selected - this.firstVisible) * this.rowHeight;
			this.cursor.setPosition(this.cursorX, cursorY);
			this.cursor.paint(g);
			int textX = this.cursorX + (this.cursor != null ? this.cursor.getWidth() : 0) + 5;
			int textY = this.y + this.margin;

			for (int row = 0; row < this.visibleRows; ++row) {
				if (this.selected == row + this.firstVisible) {
					g.setColor(0xF1DE63);
				} else {
					g.setColor(this.textColor);
				}

				g.drawString(this.rows[row + this.firstVisible][0], textX, textY + row * this.rowHeight, Graphics.TOP | Graphics.LEFT);
			}

		}
	}

	/**
	 * Maps item ids 78 to 86 to frames of the skill sprite that paintEquipment draws in slots 5
	 * and 6; any other id gives frame 0. Example: id 84 gives frame 8.
	 */
	private final int mapIconCode(int itemId) {
		switch (itemId) {
			case 78:
				return 6;
			case 79:
				return 1;
			case 80:
				return 0;
			case 81:
				return 3;
			case 82:
				return 2;
			case 83:
				return 4;
			case 84:
				return 8;
			case 85:
				return 5;
			case 86:
				return 7;
			default:
				return 0;
		}
	}

	/**
	 * State 1 painter: the three special modes draw their own screens, and every other mode draws
	 * a panel with the icon list.
	 */
	private final void paintByMode(Graphics g) {
		switch (this.mode) {
			case 4:
				this.paintEquipment(g);
				break;
			case 14:
				this.paintGrid(g);
				break;
			case 22:
				this.paintFabao(g);
				break;
			default:
				Game2.ui.drawPanel(g, this.x, this.y, this.width, this.height);
				this.paintItemList(g);
		}
	}

	/**
	 * Each row draws an icon at cursorX (equipment through getEquipIcon, other items by iconId)
	 * and takes the item's colour as textColor. The name goes beside the cursor width, centred on
	 * the cursor height; example: a 30-pixel cursor and a 16-pixel font move the text down 7. The
	 * cursor is drawn last so it sits over the rows.
	 */
	private final void paintItemList(Graphics g) {
		if (this.items != null) {
			for (int row = 0; row < this.visibleRows; ++row) {
				if (this.iconFrame != null) {
					if (this.items[row + this.firstVisible].itemType == 1) {
						this.iconFrame.setFrame(getEquipIcon((Equipment) this.items[row + this.firstVisible]));
					} else {
						this.iconFrame.setFrame(this.items[row + this.firstVisible].iconId);
					}
					this.textColor = this.items[row + this.firstVisible].color;
					this.iconFrame.setPosition(this.cursorX, this.rowY + row * this.rowHeight);
					this.iconFrame.paint(g);
				}

				if (this.selected == row + this.firstVisible) {
					g.setColor(0xF1DE63);
				} else {
					g.setColor(this.textColor);
				}

				g.drawString(this.items[row + this.firstVisible].getDisplayName(), this.cursorX + (this.cursor == null ? 0 : this.cursor.getWidth()) + 5, this.rowY + row * this.rowHeight + ((this.cursor == null ? Drawing.fontHeight : this.cursor.getHeight()) - Drawing.fontHeight) / 2, 0);
			}
			if (this.cursor != null) {
				int cursorY = this.rowY + (this.selected - this.firstVisible) * this.rowHeight;
				this.cursor.setPosition(this.cursorX - 2, cursorY - 2);
				this.cursor.paint(g);
			}
		} else {
			g.setColor(0xFFFFFF);
			g.drawString(this.description, this.x + 15, this.y + 10, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws the description box below the panel while fullDetail is set. The box starts 10 pixels
	 * below the panel (50 in mode 14) and ends 40 above y = 320; in mode 23 it is 30 shorter.
	 * Example: y 40 and height 150 give boxY 200 and boxHeight 320 - 200 - 40 = 80.
	 */
	private final void paintText(Graphics g) {
		if (this.fullDetail) {
			g.setColor(0x00FF00);
			g.setFont(Drawing.font);
			int boxY = this.y + this.height + 10;
			if (this.mode == 14) {
				boxY += 40;
			}
			int boxHeight = 320 - boxY - 40;
			if (this.mode == 23) {
				boxHeight -= 30;
			}
			Game2.ui.drawPanel(g, this.x, boxY, this.width, boxHeight);
			boxY += 10;
			int textLimit = 0;
			// Equipment shows its own detail in its own colour, except in mode 5. Everything else
			// shows description in white.
			if (this.items != null && this.items[this.selected].itemType == 1 && this.mode != 5) {
				textLimit = Drawing.drawScrollText(g, ((Equipment) this.items[this.selected]).detail, 10 + this.x, boxY, this.width - 2 * (10 + this.x), boxHeight - 20, ((Equipment) this.items[this.selected]).color, this.scrollTick);
			} else {
				textLimit = Drawing.drawScrollText(g, this.description, 10 + this.x, boxY, this.width - 2 * (10 + this.x), boxHeight - 20, 0xFFFFFF, this.scrollTick);
			}
			// A positive limit means the text overflows. After the pause the offset grows by one
			// per paint and wraps to minus the box height once it passes the limit; text that fits
			// resets the offset.
			if (textLimit > 0) {
				// hold the text still for a few frames before it starts scrolling
				if (this.scrollTick == 0 && this.pauseTicks < 10) {
					++this.pauseTicks;
					return;
				}
				this.pauseTicks = 0;
				++this.scrollTick;
				if (this.scrollTick >= textLimit) {
					this.scrollTick = -boxHeight;
				}
			} else {
				this.scrollTick = 0;
			}

		}
	}

	/**
	 * Opens a ConfirmDialog for list entries 0 to 11. Each entry passes option id selected + 5 and
	 * a Game2 counter, with this panel as the listener; onSelect and onChange handle the same ids
	 * 5 to 16. Example: entry 4 passes 9 and Game2.scrolls. Always returns -1.
	 */
	private final int openSystemPanel() {
		switch (this.selected) {
			case 0:
				ConfirmDialog.openWidget(this, 5, Game2.weapon);
				break;
			case 1:
				ConfirmDialog.openWidget(this, 6, Game2.helmet);
				break;
			case 2:
				ConfirmDialog.openWidget(this, 7, Game2.armor);
				break;
			case 3:
				ConfirmDialog.openWidget(this, 8, Game2.shield);
				break;
			case 4:
				ConfirmDialog.openWidget(this, 9, Game2.scrolls);
				break;
			case 5:
				ConfirmDialog.openWidget(this, 10, Game2.keys);
				break;
			case 6:
				ConfirmDialog.openWidget(this, 11, Game2.ring);
				break;
			case 7:
				ConfirmDialog.openWidget(this, 12, Game2.boots);
				break;
			case 8:
				ConfirmDialog.openWidget(this, 13, Game2.amulet);
				break;
			case 9:
				ConfirmDialog.openWidget(this, 14, Game2.charm);
				break;
			case 10:
				ConfirmDialog.openWidget(this, 15, Game2.relic);
				break;
			case 11:
				ConfirmDialog.openWidget(this, 16, Game2.potions);
		}
		return -1;
	}

	/**
	 * Also passes the flag to the cursor, when one exists, so its state follows the panel.
	 */
	public final void setActive(boolean isActive) {
		this.active = isActive;
		if (this.cursor != null) {
			this.cursor.setActive(isActive);
		}
	}

	/**
	 * Applies option ids 5 to 16. Ids 5 to 11 change one Game2 global and save it, and ids 5, 6, 7
	 * and 11 also show a popup with the new value. Ids 12 to 16 each add the same seven equipment
	 * pieces, differing only in the fourth argument (6 to 10), and then show a popup. Other ids do
	 * nothing.
	 */
	public final void onSelect(int optionId) {
		switch (optionId) {
			case 5:
				// Option 5 adds 2 to the value; options 6 and 7 double theirs, so 1 becomes 2 and
				// then 4.
				Game2.gold += 2;
				System.out.println("exptime:" + Game2.gold);
				Game2.saveGlobals();
				String[] expMessage = new String[]{"提示：获得" + Game2.gold + "倍经验获取率"};
				this.showMessage(expMessage);
				break;
			case 6:
				Game2.stage *= 2;
				Game2.saveGlobals();
				String[] moneyMessage = new String[]{"提示：获得" + Game2.stage + "倍金钱掉率"};
				this.showMessage(moneyMessage);
				break;
			case 7:
				Game2.rank *= 2;
				System.out.println("equtime:" + Game2.rank);
				Game2.saveGlobals();
				String[] dropMessage = new String[]{"提示：获得" + Game2.rank + "倍掉物率"};
				this.showMessage(dropMessage);
				break;
			case 8:
				++Game2.chapter;
				System.out.println("fmtime" + Game2.chapter);
				Game2.saveGlobals();
				break;
			case 9:
				Game2.hardMode = true;
				System.out.println("enableMounts:" + Game2.hardMode);
				Game2.saveGlobals();
				break;
			case 10:
				// Option 10 sets the value to 70 rather than adding to it, so choosing it again
				// changes nothing.
				Game2.lives = 70;
				System.out.println("maxGrade:" + Game2.lives);
				Game2.saveGlobals();
				break;
			case 11:
				Game2.unlockCount += 5;
				System.out.println("unlevequ" + Game2.unlockCount);
				Game2.saveGlobals();
				String[] chanceMessage = new String[]{"提示：共有" + Game2.unlockCount + "机会"};
				this.showMessage(chanceMessage);
				break;
			case 12:
				this.screen.game.inventory.addEquipment(10, 2, 5, 6, 10, 75);
				this.screen.game.inventory.addEquipment(65, 2, 5, 6, 10, 75);
				this.screen.game.inventory.addEquipment(76, 2, 5, 6, 10, 75);
				this.screen.game.inventory.addEquipment(21, 0, 5, 6, 10, 75);
				this.screen.game.inventory.addEquipment(32, 1, 5, 6, 10, 75);
				this.screen.game.inventory.addEquipment(43, 3, 5, 6, 10, 75);
				this.screen.game.inventory.addEquipment(54, 4, 5, 6, 10, 75);
				this.showMessage(new String[]{"提示：购买套装后请及时存档，否则断电、死机或未存档退出都会使装备消失。"});
				break;
			case 13:
				this.screen.game.inventory.addEquipment(10, 2, 5, 7, 10, 75);
				this.screen.game.inventory.addEquipment(65, 2, 5, 7, 10, 75);
				this.screen.game.inventory.addEquipment(76, 2, 5, 7, 10, 75);
				this.screen.game.inventory.addEquipment(21, 0, 5, 7, 10, 75);
				this.screen.game.inventory.addEquipment(32, 1, 5, 7, 10, 75);
				this.screen.game.inventory.addEquipment(43, 3, 5, 7, 10, 75);
				this.screen.game.inventory.addEquipment(54, 4, 5, 7, 10, 75);
				this.showMessage(new String[]{"提示：购买套装后请及时存档，否则断电、死机或未存档退出都会使装备消失。"});
				break;
			case 14:
				this.screen.game.inventory.addEquipment(10, 2, 5, 8, 10, 75);
				this.screen.game.inventory.addEquipment(65, 2, 5, 8, 10, 75);
				this.screen.game.inventory.addEquipment(76, 2, 5, 8, 10, 75);
				this.screen.game.inventory.addEquipment(21, 0, 5, 8, 10, 75);
				this.screen.game.inventory.addEquipment(32, 1, 5, 8, 10, 75);
				this.screen.game.inventory.addEquipment(43, 3, 5, 8, 10, 75);
				this.screen.game.inventory.addEquipment(54, 4, 5, 8, 10, 75);
				this.showMessage(new String[]{"提示：购买套装后请及时存档，否则断电、死机或未存档退出都会使装备消失。"});
				break;
			case 15:
				this.screen.game.inventory.addEquipment(10, 2, 5, 9, 10, 75);
				this.screen.game.inventory.addEquipment(65, 2, 5, 9, 10, 75);
				this.screen.game.inventory.addEquipment(76, 2, 5, 9, 10, 75);
				this.screen.game.inventory.addEquipment(21, 0, 5, 9, 10, 75);
				this.screen.game.inventory.addEquipment(32, 1, 5, 9, 10, 75);
				this.screen.game.inventory.addEquipment(43, 3, 5, 9, 10, 75);
				this.screen.game.inventory.addEquipment(54, 4, 5, 9, 10, 75);
				this.showMessage(new String[]{"提示：购买套装后请及时存档，否则断电、死机或未存档退出都会使装备消失。"});
				break;
			case 16:
				this.screen.game.inventory.addEquipment(10, 2, 5, 10, 10, 75);
				this.screen.game.inventory.addEquipment(65, 2, 5, 10, 10, 75);
				this.screen.game.inventory.addEquipment(76, 2, 5, 10, 10, 75);
				this.screen.game.inventory.addEquipment(21, 0, 5, 10, 10, 75);
				this.screen.game.inventory.addEquipment(32, 1, 5, 10, 10, 75);
				this.screen.game.inventory.addEquipment(43, 3, 5, 10, 10, 75);
				this.screen.game.inventory.addEquipment(54, 4, 5, 10, 10, 75);
				this.showMessage(new String[]{"提示：购买套装后请及时存档，否则断电、死机或未存档退出都会使装备消失。"});
		}
	}

	public final void onCancel() {
	}

	/**
	 * Wraps the lines in a popup of type 1, kind 2 and shows it through screen, so the panel must
	 * have been built with the one-argument constructor.
	 */
	private final void showMessage(String[] lines) {
		PopupData info = new PopupData();
		info.lines = lines;
		info.type = 1;
		info.kind = 2;
		this.screen.showPopup(info);
	}

	/**
	 * Adds one to the Game2 counter paired with the option id in openSystemPanel, then saves. Ids
	 * 5 to 16 match list entries 0 to 11; example: id 9 increments Game2.scrolls. Other ids do
	 * nothing.
	 */
	public final void onChange(int op) {
		switch (op) {
			case 5:
				++Game2.weapon;
				System.out.println("exptimeC:" + Game2.gold);
				Game2.saveGlobals();
				break;
			case 6:
				++Game2.helmet;
				System.out.println("moneytimeC:" + Game2.gold);
				Game2.saveGlobals();
				break;
			case 7:
				++Game2.armor;
				System.out.println("equtimeC:" + Game2.rank);
				Game2.saveGlobals();
				break;
			case 8:
				++Game2.shield;
				System.out.println("fmtimeC:" + Game2.chapter);
				Game2.saveGlobals();
				break;
			case 9:
				++Game2.scrolls;
				System.out.println("enableMountsC:" + Game2.hardMode);
				Game2.saveGlobals();
				break;
			case 10:
				++Game2.keys;
				System.out.println("maxGradeC:" + Game2.lives);
				Game2.saveGlobals();
				break;
			case 11:
				++Game2.ring;
				System.out.println("unlevequC" + Game2.unlockCount);
				Game2.saveGlobals();
				break;
			case 12:
				++Game2.boots;
				System.out.println("tianmingC:" + Game2.boots);
				Game2.saveGlobals();
				break;
			case 13:
				++Game2.amulet;
				System.out.println("jialvCC:" + Game2.amulet);
				Game2.saveGlobals();
				break;
			case 14:
				++Game2.charm;
				System.out.println("cibeioc:" + Game2.charm);
				Game2.saveGlobals();
				break;
			case 15:
				++Game2.relic;
				System.out.println("tanlancountC:" + Game2.relic);
				Game2.saveGlobals();
				break;
			case 16:
				++Game2.potions;
				System.out.println("zhigucountC:" + Game2.potions);
				Game2.saveGlobals();
		}

	}
}
