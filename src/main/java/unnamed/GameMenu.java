/*
 * Runs an in-game menu made of numbered screens that all share one object: showScreen tears down
 * the current panels and builds the ones for a screen id, handleKey and handleHoldKey route key
 * codes by screenId, and paint draws by screenId and then overlays a scrolling hint strip and any
 * popup. Popups come from showMessage, which wraps lines in PopupData and opens a TaskPanel; while
 * one is shown it takes every key, and confirm later acts on the chosen option by reading
 * screenId, the tab, the popup's option count and the list selection. The fields itemList,
 * titleBar, icons and selectedIndex are reused across screens with a different meaning on each, so
 * handlers assume showScreen for the same id has already run. Synthesis and forging hold up to
 * three items in synthItems, which are taken out of the inventory while they sit there and are
 * returned by resetSynth.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu extends BaseScreen implements KeyListener, MenuCallback {
  /**
   * Row list for the current screen. showScreen rebuilds it and leaves it null on screens 0, 3,
   * 12, 13, 15, 16 and 17, so handlers that can run there check for null first.
   */
  private MenuPanel itemList;
  /**
   * Tab or title strip for the current screen. On screens 1, 5 and 24 its selected value picks the
   * data the list shows; the other screens set it to a fixed value when they are built.
   */
  private ListPanel titleBar;
  /**
   * Image slots whose layout depends on what last filled them: loadRole stores fifteen role-panel
   * images, screens 12 and 13 store a single slot image, and drawAmountPanel creates four trade
   * images only while the array is null.
   */
  public Image[] icons;
  private GameContext gameContext;
  /**
   * True while messageText is non-null; paint draws the bottom hint strip only when this is set.
   */
  private boolean hasMessage;
  private String messageText;
  /**
   * Pixel width of messageText in Drawing.font, cached by setMessage so drawScrollingText knows
   * when the text has fully scrolled out.
   */
  private int messageWidth;
  /**
   * Pixels scrolled so far; it grows by 3 each paint and wraps in drawScrollingText.
   */
  private int scrollOffset;
  /**
   * Frame counter handed to drawBlinkArrow and replaced by its return value on every role-panel
   * paint.
   */
  private int blinkTick;
  /**
   * The single open popup; showPopup replaces it and dismiss resets and drops it.
   */
  private TaskPanel popup;
  /**
   * While true, handleKey sends every key to the popup and paint draws the popup over the screen.
   */
  private boolean popupShown;
  /**
   * Three synthesis or forge slots. An item placed here has had one unit removed from the
   * inventory, so clearing a slot without calling addItem consumes it.
   */
  private Item[] synthItems;
  private HelpView helpView;
  private SubScreen saveLoadView;
  private Image buttonImage;
  private Image yuanbaoImage;
  private Image numImage;
  private Sprite itemIcon;
  private Sprite equipIcon;
  /**
   * Units chosen in the trade amount panel. handleAmount keeps it at zero or above, and it is
   * reset to 0 whenever the panel closes.
   */
  private int tradeAmount;
  /**
   * Figures shown in the amount panel, in row order: unit price, amount and total.
   */
  private int[] costs;
  /**
   * Counts held-key repeats. handleKey resets it on each press and handleHoldKey starts acting
   * once it reaches 10.
   */
  public int keyRepeat;
  public Image addPointImage;
  /**
   * Attribute points still unspent on screen 3, starting from the role's stored pool.
   */
  private int pointsLeft;
  /**
   * Points added since the last confirm or reload. Confirming needs it above zero, and
   * increaseAttr keeps it below the role's stored pool.
   */
  private int pendingPoints;
  /**
   * One row per attribute, where row r holds stat id r + 1. Column 0 is the base value being
   * edited and column 1 the value derived from it; row 4 also has a column 2 for a second derived
   * value.
   */
  private int[][] attrValues;
  /**
   * Party role ids copied from world.party by loadRole and loadRoleAt; selectedIndex indexes into
   * it while a role is being chosen.
   */
  public int[] roleIds;
  public Role player;
  /**
   * While true, the left and right keys on screens 3, 14 and 23 switch roles instead of editing
   * the list or the attributes.
   */
  public boolean roleSelectMode;
  /**
   * While true on trade screens 6 to 11, keys go to handleAmount and the list is inactive.
   */
  public boolean amountMode;
  private MapMenuView mapMenu;
  private Image systemMenuImage;
  private Image selectorImage;
  /**
   * Position and size of the screen-15 box, computed by showScreen from the sizes of the two
   * images it uses.
   */
  private int menuX;
  private int menuY;
  private int menuWidth;
  private int menuHeight;
  /**
   * Shared cursor whose meaning depends on the screen: the role index, the synthesis or forge slot
   * 0 to 2, or the system menu row 0 to 5.
   */
  private int selectedIndex;
  /**
   * Attribute row under the cursor on screen 3, wrapping within 0 to 4.
   */
  private int attrCursor;
  /**
   * Set when an equip or a use succeeds; afterPopup and confirm read it to choose the next screen
   * and then clear it.
   */
  public boolean useSucceeded;

  /**
   * A null text turns the strip off; any other text turns it on and restarts the scroll from the
   * right edge.
   */
  private final void setMessage(String text) {
     this.messageText = text;
     if(this.messageText == null) {
        this.hasMessage = false;
     } else {
        this.hasMessage = true;
        this.messageWidth = Drawing.font.stringWidth(this.messageText);
        this.scrollOffset = 0;
     }

  }

  /**
   * Fills the rectangle and then draws lineCount edge lines at its top and bottom in lineColor;
   * the hint strip uses five lines.
   */
  private final void drawFramedRect(Graphics g, int x, int y, int width, int height, int fillColor, int lineColor, int lineCount) {
     g.setColor(fillColor);
     g.fillRect(x, y, width, height);
     g.setColor(lineColor);
     drawEdgeLines(g, x, y, width - 1, height, lineCount, lineColor);
  }

  /**
   * Text enters at the right edge of the box and moves 3 pixels left per paint, restarting once it
   * has fully left on the left side. With width 230 and a 400-pixel message it restarts after 630
   * pixels, about 210 paints. The clip goes back to the full 240 by 320 screen.
   */
  private final void drawScrollingText(Graphics g, int width, int x, int y) {
     g.setColor('\uff00');
     g.setFont(Drawing.font);
     // Reset happens before drawing, so the text appears at the right edge again on the paint
     // after it leaves on the left.
     if(this.scrollOffset >= width + this.messageWidth) {
        this.scrollOffset = 0;
     }

     g.setClip(x, y, width, Drawing.fontHeight);
     g.drawString(this.messageText, x + width - this.scrollOffset, y, Graphics.TOP | Graphics.LEFT);
     g.setClip(0, 0, 240, 320);
     this.scrollOffset += 3;
  }

  /**
   * Hands the game and screen id to BaseScreen, then records this screen against the context's
   * current menu through rememberSelection.
   */
  public GameMenu(GameContext context, byte screen) {
     super(context.game, screen);
     this.gameContext = context;
     this.rememberSelection(context.currentMenu, screen);
  }

  /**
   * Starts on screen 0.
   */
  public GameMenu(GameContext context) {
     this(context, (byte)0);
  }

  /**
   * The entry must be a Consumable or the cast throws. Kinds 0 and 1 report the gain for hp or
   * mp. Kind 3 with effect 3, 4 or 5 gets its own text. Every other kind or effect gets the text
   * at the end.
   */
  public final String describeUse(Role role, Item entry) {
     Consumable item = (Consumable)entry;
     switch(item.kind) {
     case 0:
        if(role.getCurrentHp() >= role.getMaxHp()) {
           return "\u8840\u5df2\u6ee1\uff0c\u4e0d\u80fd\u4f7f\u7528\uff01";
        }

        // The gain is the smaller of the missing hp and effectPercent of max hp, using integer
        // division. With max 200, current 150 and 30 percent, the cap is 60 and 50 is missing, so
        // 50 is shown.
        return (new StringBuffer()).append("\u4f7f\u7528\u540e\u52a0\u8840\uff1a").append(role.getMaxHp() - role.getCurrentHp() > role.getMaxHp() * item.effectPercent / 100?role.getMaxHp() * item.effectPercent / 100:role.getMaxHp() - role.getCurrentHp()).toString();
     case 1:
        if(role.getCurrentMp() >= role.getMaxMp()) {
           return "\u7075\u529b\u5df2\u6ee1\uff0c\u4e0d\u80fd\u4f7f\u7528\uff01";
        }

        // Same rule as for hp: with max mp 80, current 10 and 25 percent, the cap is 20 and 70 is
        // missing, so 20 is shown.
        return (new StringBuffer()).append("\u4f7f\u7528\u540e\u52a0\u7075\u529b\uff1a").append(role.getMaxMp() - role.getCurrentMp() > role.getMaxMp() * item.effectPercent / 100?role.getMaxMp() * item.effectPercent / 100:role.getMaxMp() - role.getCurrentMp()).toString();
     case 2:
     default:
        break;
     case 3:
        switch(item.helpKind) {
        case 3:
           return "\u53ea\u80fd\u5728\u6218\u6597\u573a\u666f\u4e2d\u4f7f\u7528\uff01";
        case 4:
           return "\u4f7f\u7528\u540e\u6280\u80fd\u70b9\u91cd\u7f6e";
        case 5:
           return "\u4f7f\u7528\u540e\u5c5e\u6027\u70b9\u91cd\u7f6e";
        }
     }

     return "\u4e0d\u80fd\u4f7f\u7528\uff01";
  }

  /**
   * Returns true when the key was fully handled here; many branches return false even after
   * acting. Resetting keyRepeat ties the hold counter to a fresh press.
   */
  public final boolean handleKey(int key) {
     this.keyRepeat = 0;
     if(this.popupShown) {
        this.popup.onKeyEvent(key);
        return true;
     }

     int result;
     switch(this.screenId) {
     case 0:
        // Key 18 on screen 0 leaves the menu and resumes play; any other key goes to the map menu,
        // which reports a positive value when it used the key.
        if(key == 18) {
           this.returnToGame();
           return true;
        }

        if(this.mapMenu != null && this.mapMenu.processKey(key) > 0) {
           return true;
        }

        return false;
     case 1:
        if(key == 18) {
           this.goBack();
           return true;
        }

        // A tab change moves the list back to its first row and reloads it from listItems for the
        // new tab index.
        if(this.titleBar != null && this.titleBar.processKey(key) > 0) {
           this.itemList.selected = this.itemList.firstVisible = 0;
           this.itemList.setItemMenu(this.inventory.listItems(this.titleBar.selected), this.titleBar.selected, this.screenId, 0);
           return true;
        }

        // -1 means no item was chosen. Option order differs per tab, and confirm reads the
        // choice by position, so any change here must be mirrored there.
        if(this.itemList != null && this.itemList.handleKey(key) != -1) {
           switch(this.titleBar.selected) {
           case 0:
              this.showMessage(new String[]{"\u4f7f\u7528", "\u4e22\u5f03", "\u53d6\u6d88"}, (byte)2);
              break;
           case 1:
              // Coming from the synthesis or forge screen, choosing an item fills the active slot:
              // the old occupant goes back to the inventory, one unit of the chosen item is taken
              // out, and goBack returns to the slot screen.
              if(this.lastScreen == 12 || this.lastScreen == 13) {
                 if(this.synthItems[this.selectedIndex] != null) {
                    this.inventory.addItem(this.synthItems[this.selectedIndex], 1);
                 }

                 this.synthItems[this.selectedIndex] = this.itemList.items[this.itemList.selected];
                 this.inventory.removeItem(this.itemList.items[this.itemList.selected], 1);
                 this.goBack();
                 return true;
              }

              // The three-option menu appears only for equipment with quality at most 6 and
              // refineCount above 0. confirm tells the menus apart by optionCount 3 versus
              // 2.
              if(((Equipment)this.itemList.items[this.itemList.selected]).quality <= 6 && ((Equipment)this.itemList.items[this.itemList.selected]).refineCount > 0) {
                 this.showMessage(new String[]{"\u53d6\u6d88", "\u70bc\u5316", "\u4e22\u5f03"}, (byte)2);
                 break;
              }

              this.showMessage(new String[]{"\u53d6\u6d88", "\u4e22\u5f03"}, (byte)2);
              break;
           case 2:
           default:
              this.showMessage(new String[]{"\u4e22\u5f03", "\u53d6\u6d88"}, (byte)2);
              break;
           case 3:
              if(this.lastScreen == 12 || this.lastScreen == 13) {
                 if(this.synthItems[this.selectedIndex] != null) {
                    this.inventory.addItem(this.synthItems[this.selectedIndex], 1);
                 }

                 this.synthItems[this.selectedIndex] = this.itemList.items[this.itemList.selected];
                 this.inventory.removeItem(this.itemList.items[this.itemList.selected], 1);
                 this.goBack();
                 return true;
              }

              this.showMessage(new String[]{"\u4e22\u5f03", "\u53d6\u6d88"}, (byte)2);
           }
        }

        return false;
     case 3:
        // After each role-selection key the attribute table is reloaded for the current player,
        // which also drops any points added but not confirmed.
        if(this.roleSelectMode) {
           this.handleRoleSelectKey(key);
           this.initAddPoint();
        } else {
           this.handleAddPointInput(key);
        }

        return true;
     case 4:
        // Keys 15, 16 and 18 are consumed by role switching or goBack before the list sees them.
        if(this.handleEquipRoleKey(key) > 0) {
           return true;
        }

        if(this.itemList != null) {
           result = this.itemList.handleKey(key);
           // The list reports two result ranges. Below 1000, rows 0 to 4 open the picker on screen
           // 20 and later rows open screen 22. From 1000 up, rows 0 to 4 get a three-option menu
           // that confirm reads by position, and later rows go straight to screen 22.
           if(result >= 0 && result < 1000) {
              this.showScreen(this.itemList.selected < 5?20:22, this.itemList.selected);
           } else if(result >= 1000) {
              if(this.itemList.selected < 5) {
                 this.showMessage(new String[]{"\u88c5\u5907", "\u5378\u8f7d", "\u53d6\u6d88"}, (byte)2);
              } else {
                 this.showScreen(22, this.itemList.selected);
              }
           }
        }

        return false;
     case 5:
        if(key == 18) {
           this.goBack();
           return true;
        }

        // Same tab behavior as screen 1, but the rows come from world.quests for the tab index and
        // no popup follows a choice.
        if(this.titleBar != null) {
           if(this.titleBar.processKey(key) > 0) {
              this.itemList.selected = this.itemList.firstVisible = 0;
              this.itemList.setItemMenu(this.world.quests.getTasks(this.titleBar.selected), -1, 5, 0);
              return true;
           }

           this.itemList.handleKey(key);
        }

        return false;
     case 6:
     case 8:
     case 10:
        // Screens 6, 8 and 10 call handleAmount with selling true. A non-negative list result
        // starts amount entry, and the list is disabled until handleAmount closes the panel.
        if(!this.amountMode && key == 18) {
           this.goBack();
           return true;
        }

        if(this.amountMode) {
           this.handleAmount(key, true, false);
        } else if(this.itemList != null && this.itemList.handleKey(key) >= 0) {
           this.amountMode = true;
           this.itemList.setActive(false);
        }

        return false;
     case 7:
     case 9:
     case 11:
        // Screens 7, 9 and 11 handle keys the same way as the selling screens but in buying mode.
        if(!this.amountMode && key == 18) {
           this.goBack();
           return true;
        }

        if(this.amountMode) {
           this.handleAmount(key, false, false);
        } else if(this.itemList != null && this.itemList.handleKey(key) >= 0) {
           this.amountMode = true;
           this.itemList.setActive(false);
        }

        return false;
     case 12:
     case 13:
        this.handleSynthKey(key);
        return false;
     case 14:
        // In role selection, changing roles reloads the skill list for the new player. Otherwise a
        // list result of 100 moves back into role selection.
        if(this.roleSelectMode) {
           if(this.handleRoleSelectKey(key) > 0) {
              this.itemList.openSkillMenu(this.player, this.selectedIndex);
           }
        } else {
           result = this.itemList.handleKey(key);
           if(result == 100) {
              this.roleSelectMode = true;
              if(this.itemList != null) {
                 this.itemList.setActive(false);
              }
           }
        }

        return true;
     case 15:
        this.handleSystemMenuKey(key);
        return false;
     case 16:
        this.handleSaveLoadKey(key);
        return false;
     case 17:
        // A positive result means the help view closed; the system menu reopens at the row it was
        // left on, and the view is released and dropped.
        if(this.helpView != null && this.helpView.handleKey(key) > 0) {
           this.showScreen(15, this.selectedIndex);
           this.helpView.release();
           this.helpView = null;
        }
        break;
     case 20:
        if(this.itemList != null && this.itemList.handleKey(key) >= 0) {
           // equip returns 0 or 1 for the two failure messages, and 2 on success, which goes back
           // to the overview on the list's category without a popup.
           switch(this.inventory.equip((Equipment)this.itemList.items[this.itemList.selected], this.player)) {
           case 0:
              this.showMessage(new String[]{"\u4e0d\u80fd\u88c5\u5907\uff01"}, (byte)1);
              break;
           case 1:
              this.showMessage(new String[]{"\u7b49\u7ea7\u4e0d\u591f\uff01"}, (byte)1);
              break;
           case 2:
              this.showScreen(4, this.itemList.category);
              return true;
           }

           return true;
        }

        this.handleEquipBack(key);
        return false;
     case 22:
        if(this.itemList != null) {
           result = this.itemList.handleKey(key);
           if(result >= 0 && result < 1000) {
              // equipInSlot results map in the same order as on screen 20, but here success also
              // sets useSucceeded so that afterPopup returns to the overview.
              switch(this.inventory.equipInSlot(this.itemList.findEquip(this.itemList.selected), this.player, this.itemList.category)) {
              case 0:
                 this.showMessage(new String[]{"\u88c5\u5907\u5931\u8d25"}, (byte)1);
                 return true;
              case 1:
                 this.showMessage(new String[]{"\u7b49\u7ea7\u4e0d\u591f"}, (byte)1);
                 return true;
              case 2:
                 this.showMessage(new String[]{"\u88c5\u5907\u6210\u529f"}, (byte)1);
                 this.useSucceeded = true;
                 return true;
              }
           } else if(result >= 1000) {
              // Results of 1000 and up take off the item whose id sits in fabaoIds at the selected
              // row.
              if(this.inventory.unequipById(this.itemList.fabaoIds[this.itemList.selected], this.player)) {
                 this.showMessage(new String[]{"\u5378\u8f7d\u6210\u529f"}, (byte)1);
              } else {
                 this.showMessage(new String[]{"\u5378\u8f7d\u5931\u8d25"}, (byte)1);
              }
           }
        }

        this.handleEquipBack2(key);
        return false;
     case 23:
        // In role selection, each role change recomputes the description for the single entry so
        // that it reflects the new role's hp or mp.
        if(this.roleSelectMode) {
           if(this.handleRoleSelectKey(key) > 0 && this.itemList != null) {
              this.itemList.tooltip = this.describeUse(this.player, this.itemList.items[this.itemList.selected]);
              this.itemList.updateDescription();
           }
        } else {
           this.handleUseItem(key);
        }

        return true;
     case 24:
        if(key == 18) {
           this.goBack();
           return true;
        }

        if(this.titleBar != null && this.titleBar.processKey(key) > 0) {
           this.itemList.selected = this.itemList.firstVisible = 0;
           this.itemList.setItemMenu(this.inventory.getEquipmentsInSlot(this.titleBar.selected), 1, this.screenId, 0);
           return true;
        }

        // This list has no per-item menu of its own except the two-option popup; when reached from
        // forging it fills the forge slot in the same way as screen 1.
        if(this.itemList != null && this.itemList.handleKey(key) != -1) {
           if(this.lastScreen == 12 || this.lastScreen == 13) {
              if(this.synthItems[this.selectedIndex] != null) {
                 this.inventory.addItem(this.synthItems[this.selectedIndex], 1);
              }

              this.synthItems[this.selectedIndex] = this.itemList.items[this.itemList.selected];
              this.inventory.removeItem(this.itemList.items[this.itemList.selected], 1);
              this.goBack();
              return true;
           }

           this.showMessage(new String[]{"\u4e22\u5f03", "\u53d6\u6d88"}, (byte)2);
        }

        return false;
     case 26:
        if(key == 18) {
           this.goBack();
           return true;
        }

        // A confirm on a row whose limit is already reached shows a message and stops there, so
        // the list never acts on it.
        if((key == 17 || key == 19) && this.checkUnlockLimit()) {
           return false;
        }

        this.itemList.handleKey(key);
        return false;
     default:
        break;
     }

     return false;
  }

  /**
   * Each of rows 1 to 5 is compared with its own static Game2 field and fixed value; when they
   * match, a message is shown and true blocks the confirm. Row 0 and rows 6 and above are never
   * blocked.
   */
  private final boolean checkUnlockLimit() {
     switch(this.itemList.selected) {
     case 1:
        if(Game2.stage == 4) {
           this.showMessage(new String[]{"\u5df2\u8fbe\u5230\u4e0a\u9650"}, (byte)1);
           return true;
        }
        break;
     case 2:
        if(Game2.rank == 4) {
           this.showMessage(new String[]{"\u5df2\u8fbe\u5230\u4e0a\u9650"}, (byte)1);
           return true;
        }
        break;
     case 3:
        if(Game2.chapter == 2) {
           this.showMessage(new String[]{"\u5df2\u8fbe\u5230\u4e0a\u9650"}, (byte)1);
           return true;
        }
        break;
     case 4:
        if(Game2.hardMode) {
           this.showMessage(new String[]{"\u6b64\u529f\u80fd\u5df2\u5f00\u901a"}, (byte)1);
           return true;
        }
        break;
     case 5:
        if(Game2.lives == 70) {
           this.showMessage(new String[]{"\u6b64\u529f\u80fd\u5df2\u5f00\u901a"}, (byte)1);
           return true;
        }
        break;
     default:
        break;
     }

     return false;
  }

  /**
   * Screens 8 to 11, the trade lists built from the type-2 item filter and from the four-type
   * filter.
   */
  private final boolean isSpecialMode() {
     return this.screenId == 9 || this.screenId == 10 || this.screenId == 8 || this.screenId == 11;
  }

  /**
   * Selling allows another unit only while the amount is below the selected stack's count; on
   * screens 8 to 11 an amount of 0 may also rise to 1. Buying allows it only while money covers
   * the total for amount + 1 units at the buy unit price.
   */
  private final boolean canIncreaseAmount(boolean selling, int amount) {
     if(selling) {
        if(amount < this.itemList.items[this.itemList.selected].count) {
           return true;
        }

        if(this.isSpecialMode() && amount == 0) {
           return true;
        }
     } else if(this.inventory.money >= StatCalc.total(StatCalc.unitPrice(this.itemList.items[this.itemList.selected].price, false, 0, 100), amount + 1)) {
        return true;
     }

     return false;
  }

  /**
   * Key 15 lowers the amount, never below 0, and key 16 raises it while canIncreaseAmount allows.
   * Keys 17 and 19 commit only above 0; at 0 they do nothing and the panel stays open. Held repeats
   * ignore commit and key 18, so a long press cannot finish or cancel a trade.
   */
  private final void handleAmount(int key, boolean selling, boolean held) {
     switch(key) {
     case 15:
        if(this.tradeAmount > 0) {
           --this.tradeAmount;
           return;
        }
        break;
     case 16:
        if(this.canIncreaseAmount(selling, this.tradeAmount)) {
           ++this.tradeAmount;
           return;
        }
        break;
     case 17:
     case 19:
        if(held) {
           return;
        }

        if(this.tradeAmount > 0) {
           if(selling) {
              // sell returns 0 on success. The success popup is opened before refreshCurrent
              // rebuilds the list, and showScreen leaves the popup alone, so the popup stays open
              // and the reset below then applies to the rebuilt list.
              if(StatCalc.sell(this.itemList.items[this.itemList.selected], this.tradeAmount, this.inventory, 0) == 0) {
                 this.showMessage(new String[]{(new StringBuffer()).append("\u6210\u529f\u5356\u51fa ").append(this.itemList.items[this.itemList.selected].name).append("X").append(this.tradeAmount).toString(), (new StringBuffer()).append("\u83b7\u5f97\u91d1\u94b1\uff1a").append(StatCalc.total(StatCalc.unitPrice(this.itemList.items[this.itemList.selected].price, true, 0, 100), this.tradeAmount)).toString()}, (byte)1);
                 this.refreshCurrent();
              } else {
                 this.showMessage(new String[]{"\u64cd\u4f5c\u5931\u8d25\uff01"}, (byte)1);
              }
           } else {
              // buy status 0 means success and 2 and 1 have their own messages; any other status
              // shows nothing, but amount entry still closes.
              byte status = StatCalc.buy(this.itemList.items[this.itemList.selected], this.tradeAmount, this.inventory, 0, 100);
              if(status == 0) {
                 this.showMessage(new String[]{(new StringBuffer()).append("\u6210\u529f\u8d2d\u4e70 ").append(this.itemList.items[this.itemList.selected].name).append("X").append(this.tradeAmount).toString(), (new StringBuffer()).append("\u5931\u53bb\u91d1\u94b1\uff1a").append(StatCalc.total(StatCalc.unitPrice(this.itemList.items[this.itemList.selected].price, false, 0, 100), this.tradeAmount)).toString()}, (byte)1);
              } else if(status == 2) {
                 this.showMessage(new String[]{"\u64cd\u4f5c\u5931\u8d25\uff01\u91d1\u989d\u4e0d\u8db3\uff01"}, (byte)1);
              } else if(status == 1) {
                 this.showMessage(new String[]{"\u64cd\u4f5c\u5931\u8d25\uff01\u80cc\u5305\u5df2\u6ee1\uff01"}, (byte)1);
              }
           }

           this.amountMode = false;
           this.tradeAmount = 0;
           this.itemList.setActive(true);
           return;
        }
        break;
     case 18:
        if(held) {
           return;
        }

        // Key 18 leaves amount entry without trading and gives the key focus back to the list.
        this.amountMode = false;
        this.tradeAmount = 0;
        this.itemList.setActive(true);
        break;
     default:
        break;
     }
  }

  /**
   * Draws a centered 120 by 110 box over the list with three rows for unit price, amount and
   * total, a line with the current amount, and arrow frames from icons[1]: the left one only above
   * 0 and the right one only while canIncreaseAmount allows another unit.
   */
  private final void drawAmountPanel(Graphics g, boolean selling) {
     if(this.costs == null) {
        this.costs = new int[3];
     }

     if(this.icons == null) {
        this.icons = new Image[]{Drawing.loadImage("/res/ui/danwei.png"), Drawing.loadImage("/res/ui/item.png"), Drawing.loadImage("/res/ui/num4.png"), Drawing.loadImage("/res/ui/or.png")};
     }

     int numberEnd = 60;
     int y = 85;
     int price = this.itemList.items[this.itemList.selected].price;
     // The unit price uses the selling flag, so the same item shows its sell price on selling
     // screens and its buy price on buying screens.
     this.costs[0] = StatCalc.unitPrice(price, selling, 0, 100);
     this.costs[1] = this.tradeAmount;
     this.costs[2] = StatCalc.total(this.costs[0], this.tradeAmount);
     Game2.ui.drawBox(g, 60, 85, 120, 110);
     Drawing.drawFrame(g, this.icons[3], 175 - this.icons[3].getWidth() / 2, 190 - this.icons[3].getHeight(), this.icons[3].getWidth() / 2, this.icons[3].getHeight(), 1, 1);
     Drawing.drawFrame(g, this.icons[3], 65, 190 - this.icons[3].getHeight(), this.icons[3].getWidth() / 2, this.icons[3].getHeight(), 0, 1);
     y += 15;

     // icons[0] is cut into three frames, one label per row, and each number is drawn just right
     // of its label; rows sit one label height plus 5 apart.
     for(int row = 0; row < 3; ++row) {
        Drawing.drawFrame(g, this.icons[0], 95, y, this.icons[0].getWidth() / 3, this.icons[0].getHeight(), row, 1);
        Drawing.drawNumber(g, this.icons[2], this.costs[row], 115 + this.icons[0].getWidth() / 3, y + 2, 11);
        y += this.icons[0].getHeight() + 5;
     }

     this.menuY += 10;
     if(this.tradeAmount > 0) {
        Drawing.drawFrame(g, this.icons[1], 110 - this.icons[1].getWidth() / 2, y, this.icons[1].getWidth() / 2, this.icons[1].getHeight(), 0, 1);
     }

     // When buying with an amount of 0 and no money for a single unit, a notice takes the place of
     // the amount and no right arrow is drawn.
     if(!selling && !this.canIncreaseAmount(selling, this.tradeAmount) && this.tradeAmount == 0) {
        g.setColor(0xFFFFFF);
        g.drawString("\u4f59\u989d\u4e0d\u8db3\uff01", 60 + (120 - g.getFont().stringWidth("\u4f59\u989d\u4e0d\u8db3\uff01")) / 2, y + 2, 0);
     } else {
        numberEnd = Drawing.drawNumber(g, this.icons[2], this.tradeAmount, 120, y + 2, 11);
     }

     if(this.canIncreaseAmount(selling, this.tradeAmount)) {
        Drawing.drawFrame(g, this.icons[1], numberEnd + 10, y, this.icons[1].getWidth() / 2, this.icons[1].getHeight(), 1, 1);
     }

  }

  /**
   * Draws lineCount horizontal lines moving down from y and lineCount lines moving up from y +
   * height. With y 264, height 26 and 5 lines, the lines are at 264 to 268 and at 286 to 290.
   */
  public static final void drawEdgeLines(Graphics g, int x, int y, int width, int height, int lineCount, int color) {
     g.setColor(color);

     for(int line = 0; line < lineCount; ++line) {
        g.drawLine(x, y + line, x + width, y + line);
        g.drawLine(x, y + height - line, x + width, y + height - line);
     }
  }

  /**
   * Left and right wrap through roleIds and load the matching Role, returning 1; this needs at
   * least one id. Keys 17 and 19 leave role selection and activate the list, and 18 goes back;
   * those keys and any others return 0.
   */
  public final int handleRoleSelectKey(int key) {
     switch(key) {
     case 15:
        --this.selectedIndex;
        if(this.selectedIndex < 0) {
           this.selectedIndex = this.roleIds.length - 1;
        }

        this.player = this.world.party.findRoleById(this.roleIds[this.selectedIndex]);
        return 1;
     case 16:
        ++this.selectedIndex;
        if(this.selectedIndex >= this.roleIds.length) {
           this.selectedIndex = 0;
        }

        this.player = this.world.party.findRoleById(this.roleIds[this.selectedIndex]);
        return 1;
     case 17:
     case 19:
        this.roleSelectMode = false;
        if(this.itemList != null) {
           this.itemList.setActive(true);
        }

        return 0;
     case 18:
        this.goBack();
     default:
        return 0;
     }
  }

  /**
   * Moves delta points between the spare pool and row attr and counts them as pending. From 5
   * spare and 0 pending, adding one to row 0 gives 4 spare and 1 pending, and recomputes max hp
   * from the new base.
   */
  private final void adjustAttr(int attr, int delta) {
     this.attrValues[attr][0] += delta;
     this.pointsLeft -= delta;
     this.pendingPoints += delta;
     // Both row 4 stats read the base values of all five rows, so every case recomputes them. Rows
     // 3 and 4 also feed calcAttack for row 2, so those cases refresh row 2 too.
     switch(attr + 1) {
     case 1:
        this.attrValues[attr][1] = Role.calcMaxHp(this.attrValues[attr][0]);
        this.attrValues[4][1] = Role.calcDodgeRate(this.attrValues[4][0], this.attrValues[3][0], this.attrValues[0][0]);
        this.attrValues[4][2] = Role.calcHitRate(this.attrValues[4][0], this.attrValues[2][0], this.attrValues[3][0], this.attrValues[1][0]);
        return;
     case 2:
        this.attrValues[attr][1] = Role.calcMaxMp(this.attrValues[attr][0]);
        this.attrValues[4][1] = Role.calcDodgeRate(this.attrValues[4][0], this.attrValues[3][0], this.attrValues[0][0]);
        this.attrValues[4][2] = Role.calcHitRate(this.attrValues[4][0], this.attrValues[2][0], this.attrValues[3][0], this.attrValues[1][0]);
        return;
     case 3:
        this.attrValues[attr][1] = Role.calcAttack(this.attrValues[attr][0], this.attrValues[3][0], this.attrValues[4][0]);
        this.attrValues[4][1] = Role.calcDodgeRate(this.attrValues[4][0], this.attrValues[3][0], this.attrValues[0][0]);
        this.attrValues[4][2] = Role.calcHitRate(this.attrValues[4][0], this.attrValues[2][0], this.attrValues[3][0], this.attrValues[1][0]);
        return;
     case 4:
        this.attrValues[2][1] = Role.calcAttack(this.attrValues[2][0], this.attrValues[3][0], this.attrValues[4][0]);
        this.attrValues[attr][1] = Role.calcDefense(this.attrValues[attr][0]);
        this.attrValues[4][1] = Role.calcDodgeRate(this.attrValues[4][0], this.attrValues[3][0], this.attrValues[0][0]);
        this.attrValues[4][2] = Role.calcHitRate(this.attrValues[4][0], this.attrValues[2][0], this.attrValues[3][0], this.attrValues[1][0]);
        return;
     case 5:
        this.attrValues[2][1] = Role.calcAttack(this.attrValues[2][0], this.attrValues[3][0], this.attrValues[4][0]);
        this.attrValues[attr][1] = Role.calcDodgeRate(this.attrValues[4][0], this.attrValues[3][0], this.attrValues[0][0]);
        this.attrValues[attr][2] = Role.calcHitRate(this.attrValues[4][0], this.attrValues[2][0], this.attrValues[3][0], this.attrValues[1][0]);
     default:
     }
  }

  /**
   * Does nothing unless points are pending. Otherwise it writes the spare pool and all five base
   * values back to the role, then rereads them through initAddPoint, which clears the pending
   * count.
   */
  private final void confirmAddPoint() {
     if(this.pendingPoints > 0) {
        this.player.setAttributePoints(this.pointsLeft);

        for(int attr = 0; attr < this.attrValues.length; ++attr) {
           this.player.setStat(attr + 1, 0, this.attrValues[attr][0]);
        }

        this.pendingPoints = 0;
        this.initAddPoint();
        this.showMessage(new String[]{"\u52a0\u70b9\u6210\u529f!"}, (byte)1);
     }

  }

  /**
   * Adds a point only when not choosing a role, when spare points remain, and while the pending
   * count stays below the role's stored pool.
   */
  private final void increaseAttr() {
     if(!this.roleSelectMode && this.pointsLeft != 0 && this.pendingPoints < this.player.getAttributePoints()) {
        this.adjustAttr(this.attrCursor, 1);
     }

  }

  /**
   * A row can never drop below the base stored on the role, so only points added since the last
   * reload can be taken back; both branches remove one point, and neither runs when nothing is
   * spare and nothing is pending.
   */
  private final void decreaseAttr() {
     if(!this.roleSelectMode && this.attrValues[this.attrCursor][0] > this.player.getStat(this.attrCursor + 1, 0)) {
        if(this.pointsLeft != 0) {
           this.adjustAttr(this.attrCursor, -1);
        } else if(this.pendingPoints > 0) {
           this.adjustAttr(this.attrCursor, -1);
        }
     }

  }

  /**
   * Returns 1 for a cursor move, 2 for a value change, 3 for a confirm and 0 otherwise. Keys 13
   * and 14 wrap the cursor through rows 0 to 4.
   */
  public final int handleAddPointInput(int key) {
     switch(key) {
     case 13:
        --this.attrCursor;
        if(this.attrCursor < 0) {
           this.attrCursor = 4;
        }

        return 1;
     case 14:
        ++this.attrCursor;
        if(this.attrCursor > 4) {
           this.attrCursor = 0;
        }

        return 1;
     case 15:
        this.decreaseAttr();
        return 2;
     case 16:
        this.increaseAttr();
        return 2;
     case 17:
     case 19:
        this.confirmAddPoint();
        return 3;
     case 18:
        // Key 18 drops unconfirmed points by reloading from the role and returns to role
        // selection; the switch then falls through to return 0.
        this.roleSelectMode = true;
        this.attrCursor = 0;
        this.pointsLeft = 0;
        this.pendingPoints = 0;
        this.initAddPoint();
     default:
        return 0;
     }
  }

  private final void handleUseItem(int key) {
     switch(key) {
     case 17:
     case 19: {
        // A null result means the use failed. A success is recognized by the result starting with
        // a fixed prefix, and the flag set here lets afterPopup reopen or leave the screen after
        // the message.
        String result = this.inventory.useItem(this.player, this.itemList.items[this.itemList.selected]);
        if(result == null) {
           this.showMessage(new String[]{"\u4f7f\u7528\u5931\u8d25\uff01"}, (byte)1);
           return;
        }

        if(result.startsWith("\u4f7f\u7528\u6210\u529f")) {
           this.useSucceeded = true;
        }

        this.showMessage(new String[]{result}, (byte)1);
        return;
     }
     case 18:
        // Key 18 returns to role selection and parks the list, so the next left or right key
        // changes the role.
        this.roleSelectMode = true;
        if(this.itemList != null) {
           this.itemList.setActive(false);
        }

        this.attrCursor = 0;
        break;
     default:
        break;
     }
  }

  /**
   * Key 18 goes back to the equipment overview at the category the picker was opened for.
   */
  private final void handleEquipBack(int key) {
     switch(key) {
     case 18:
        this.showScreen(4, this.itemList.category);
     default:
     }
  }

  /**
   * Same as handleEquipBack, but for the screen-22 list, whose overview rows are numbered from 5,
   * hence category + 5.
   */
  private final void handleEquipBack2(int key) {
     switch(key) {
     case 18:
        this.showScreen(4, this.itemList.category + 5);
     default:
     }
  }

  /**
   * Closing the save/load view returns to the system menu at the row it was opened from.
   */
  public final void handleSaveLoadKey(int key) {
     if(this.saveLoadView.processKey(key) > 0) {
        this.saveLoadView.dispose();
        this.showScreen(15, this.selectedIndex);
     }

  }

  /**
   * Requires the slot array and the fee check to pass, then acts only when all three slots are
   * filled. Three filled slots whose first item has kind 3 go to combineAll, kind 4 to
   * combineMaterials, and otherwise three items of itemType 3 go to combineThree. Any other count,
   * or a failed last branch, ends with the generic refusal; items stay in their slots whenever
   * nothing is combined.
   */
  private final void doSynthesize() {
     if(this.synthItems != null) {
        if(!Synthesizer.canAfford(this.inventory)) {
           this.showMessage(new String[]{"\u4f59\u989d\u4e0d\u8db3\uff01"}, (byte)1);
           return;
        }

        Synthesizer synth = new Synthesizer();
        int count = 0;

        for(int slot = 0; slot < this.synthItems.length; ++slot) {
           if(this.synthItems[slot] != null) {
              ++count;
           }
        }

        switch(count) {
        case 3: {
           if(this.synthItems[0].kind == 3) {
              if(synth.combineAll(this.synthItems, this.inventory) != null) {
                 // After a successful kind-3 combine the slots are only cleared, so the three
                 // inputs are consumed and no product is put in a slot.
                 this.setSynthSlot(0, null);
                 this.showMessage(new String[]{"\u5408\u6210\u6210\u529f!\u5931\u53bb\u91d1\u94b1500\uff01"}, (byte)1);
                 return;
              }

              this.showMessage(new String[]{"\u5408\u6210\u5931\u8d25!"}, (byte)1);
              return;
           }

           if(this.synthItems[0].kind == 4) {
              Item result = synth.combineMaterials(this.synthItems, this.inventory);
              if(result != null) {
                 // The product is put into slot 0 through setSynthSlot, which also takes one unit
                 // of it back out of the inventory and empties the other slots.
                 this.setSynthSlot(0, result);
                 this.showMessage(new String[]{"\u5408\u6210\u6210\u529f!\u5931\u53bb\u91d1\u94b1500\uff01"}, (byte)1);
                 return;
              }

              this.showMessage(new String[]{"\u5408\u6210\u5931\u8d25!"}, (byte)1);
              return;
           }

           Item result;
           if(this.synthItems[0].itemType == 3 && this.synthItems[1].itemType == 3 && this.synthItems[2].itemType == 3 && (result = synth.combineThree(this.synthItems[0], this.synthItems[1], this.synthItems[2], this.inventory)) != null) {
              this.setSynthSlot(0, result);
              this.showMessage(new String[]{"\u5408\u6210\u6210\u529f!\u5931\u53bb\u91d1\u94b1500\uff01"}, (byte)1);
              return;
           }
           break;
        }
        default:
           break;
        }
     }

     this.showMessage(new String[]{"\u4e0d\u80fd\u5408\u6210!"}, (byte)1);
  }

  /**
   * Empties every slot (creating the three-slot array on first use) and moves the cursor to slot
   * 0. A non-null entry is then placed at the given slot with one unit removed from the inventory,
   * and the cursor follows it there; with a null entry the slot argument has no effect.
   */
  private final void setSynthSlot(int slot, Item entry) {
     if(this.synthItems == null) {
        this.synthItems = new Item[3];
     }

     for(int i = 0; i < this.synthItems.length; ++i) {
        this.synthItems[i] = null;
     }

     this.selectedIndex = 0;
     if(entry != null) {
        this.selectedIndex = slot;
        this.synthItems[slot] = entry;
        this.inventory.removeItem(entry, 1);
     }

  }

  /**
   * Passes all three slots, filled or not, to forge after the fee check; a non-null result
   * replaces the slot contents in the same way as synthesis.
   */
  private final void doForge() {
     if(this.synthItems != null) {
        if(!Synthesizer.canAfford(this.inventory)) {
           this.showMessage(new String[]{"\u4f59\u989d\u4e0d\u8db3\uff01"}, (byte)1);
           return;
        }

        Item result = new Synthesizer().forge(this.synthItems[0], this.synthItems[1], this.synthItems[2], this.inventory);
        if(result != null) {
           this.setSynthSlot(0, result);
           this.showMessage(new String[]{"\u953b\u9020\u6210\u529f!\u5931\u53bb\u91d1\u94b1500\uff01"}, (byte)1);
           return;
        }
     }

     this.showMessage(new String[]{"\u4e0d\u80fd\u953b\u9020!"}, (byte)1);
  }

  /**
   * Clears the hint, returns every filled slot's item to the inventory, empties the slots, and
   * sets lastScreen to -1 so the next prepareSlots starts from empty; then it goes back.
   */
  private final void resetSynth() {
     this.hasMessage = false;
     this.messageText = null;

     for(int slot = 0; slot < this.synthItems.length; ++slot) {
        if(this.synthItems[slot] != null) {
           this.inventory.addItem(this.synthItems[slot], 1);
        }
     }

     this.setSynthSlot(0, null);
     this.lastScreen = -1;
     this.goBack();
  }

  /**
   * Keys 13 and 14 cycle the slot cursor through 0 to 2, keys 15 and 16 do nothing, key 17 runs
   * synthesis on screen 12 or forging on screen 13, key 18 abandons the slots, and key 19 opens
   * the item picker for the current slot.
   */
  public final void handleSynthKey(int key) {
     switch(key) {
     case 13:
        if(this.selectedIndex == 0) {
           // Moving up from slot 0 first sets the cursor to 3, so (3 - 1) % 3 gives 2 and the
           // cursor wraps to the last slot.
           this.selectedIndex = 3;
        }

        this.selectedIndex = (this.selectedIndex - 1) % 3;
        return;
     case 14:
        this.selectedIndex = (this.selectedIndex + 1) % 3;
        return;
     case 15:
        return;
     case 16:
        return;
     case 17:
        if(this.screenId == 12) {
           this.doSynthesize();
           return;
        }

        this.doForge();
        break;
     case 18:
        this.resetSynth();
        return;
     case 19:
        // lastScreen marks the trip to the picker: screen 1 and screen 24 check it to fill a slot
        // instead of showing their own menus, and prepareSlots checks it to keep the slots on the
        // way back.
        this.lastScreen = this.screenId;
        this.rememberSelection(this.screenId, this.selectedIndex);
        // Forge slot 0 picks from the equipment list on screen 24; every other slot picks from
        // inventory tab 3 on screen 1.
        if(this.screenId == 13 && this.selectedIndex == 0) {
           this.openScreen(24);
        } else {
           this.showScreen(1, 3);
           if(this.titleBar != null) {
              this.titleBar.focusIndex = 1;
           }
        }

        this.hasMessage = false;
        this.messageText = null;
        return;
     default:
        break;
     }
  }

  /**
   * Keys 13 and 14 wrap the row cursor over six rows using the same trick as the slot cursor, key
   * 18 goes back, and key 19 runs the action of the current row.
   */
  public final void handleSystemMenuKey(int key) {
     switch(key) {
     case 13:
        if(this.selectedIndex == 0) {
           this.selectedIndex = 6;
        }

        this.selectedIndex = (this.selectedIndex - 1) % 6;
        return;
     case 14:
        this.selectedIndex = (this.selectedIndex + 1) % 6;
        return;
     case 15:
        return;
     case 16:
        return;
     case 18:
        this.goBack();
        return;
     case 19:
        // Row 3 toggles music and row 4 weather, and paint draws those rows with other frames while
        // they are off. Row 5 changes the game state and restarts the controller.
        switch(this.selectedIndex) {
        case 0:
           this.openScreen(17);
           return;
        case 1:
           this.showScreen(16, 0);
           return;
        case 2:
           this.showScreen(16, 1);
           return;
        case 3:
           Game2.musicOn = !Game2.musicOn;
           if(Game2.musicOn) {
              Game.playMusic("/res/map.mid");
              return;
           }

           Game.stopMusic();
           return;
        case 4:
           Game2.weatherOn = !Game2.weatherOn;
           if(Game2.weatherOn) {
              // The weather is turned on again through the game context with an argument of -1 and
              // turned off through disableWeather; only the flag in Game2 keeps the on or off
              // state.
              this.gameContext.enableWeather(-1);
              return;
           }

           this.gameContext.disableWeather();
           return;
        case 5:
           // Sets the next state and the current state before restarting the controller, so the
           // restart starts from those values.
           Game.nextState = 2;
           Game.setState(1);
           Game.restart();
           return;
        default:
           return;
        }
     default:
        break;
     }
  }

  /**
   * Called while a key is held. keyRepeat counts the calls since the last press, and from the
   * tenth call on every further call acts, giving fast repeat for attribute points and trade
   * amounts; keys 17, 18 and 19 are ignored there through handleAmount's held flag.
   */
  public final boolean handleHoldKey(int key) {
     ++this.keyRepeat;
     if(this.keyRepeat < 10) {
        return false;
     } else {
        switch(this.screenId) {
        case 3:
           switch(key) {
           case 15:
              this.decreaseAttr();
              return true;
           case 16:
              this.increaseAttr();
              return true;
           default:
              return false;
           }
        case 6:
        case 8:
        case 10:
           if(this.amountMode) {
              this.handleAmount(key, true, true);
           }

           return false;
        case 7:
        case 9:
        case 11:
           if(this.amountMode) {
              this.handleAmount(key, false, true);
           }
        default:
           return false;
        }
     }
  }

  public final boolean handleSpecialKey(int key, int extra) {
     return false;
  }

  private final void drawSaveLoad(Graphics g) {
     if(this.saveLoadView != null) {
        this.saveLoadView.paint(g);
     }
  }

  /**
   * Maps role id 20 to 1, 23 to 2 and every other id to 0; the role panel uses the value as the
   * frame index in its three-frame portrait and name strips.
   */
  public static final int getColorIndex(int roleId) {
     int index = 0;
     if(roleId == 20) {
        index = 1;
     } else if(roleId == 23) {
        index = 2;
     }

     return index;
  }

  /**
   * Loads the attribute image, refills the spare pool from the role, clears pending points, and
   * takes a fresh snapshot of each stat's base and derived value; column 1 reads a different stat
   * field per row and row 4 reads two of them.
   */
  private final void initAddPoint() {
     this.addPointImage = Drawing.loadImage("/res/ui/addPoint.png");
     this.pointsLeft = this.player.getAttributePoints();
     this.pendingPoints = 0;
     Role role = this.player;
     this.attrValues = new int[][]{{role.getStat(1, 0), role.getStat(1, 3)}, {role.getStat(2, 0), role.getStat(2, 3)}, {role.getStat(3, 0), role.getStat(3, 2)}, {role.getStat(4, 0), role.getStat(4, 2)}, {role.getStat(5, 0), role.getStat(5, 4), role.getStat(5, 2)}};
     Game.setActive(true);
  }

  /**
   * Adopts the party's id list, resets the cursor to 0 when it falls outside that list, enters
   * role selection and loads the player. The fifteen icon slots are fixed, except that slot 7
   * holds a per-screen counter label and stays null on screens other than 3, 14 and 23.
   */
  private final void loadRole() {
     this.roleIds = this.world.party.ids;
     Game2.log((new StringBuffer()).append(this.roleIds).append("plistplist").toString());
     if(this.selectedIndex >= this.roleIds.length) {
        this.selectedIndex = 0;
     }

     this.roleSelectMode = true;
     this.player = this.world.party.findRoleById(this.roleIds[this.selectedIndex]);
     this.icons = new Image[15];
     this.icons[0] = Drawing.loadImage("/res/ui/pSel.png");
     this.icons[1] = Drawing.loadImage("/res/ui/name.png");
     this.icons[2] = Drawing.loadImage("/res/ui/blood.png");
     this.icons[3] = Drawing.loadImage("/res/ui/num4.png");
     this.icons[4] = Drawing.loadImage("/res/ui/item.png");
     this.icons[5] = Drawing.loadImage("/res/ui/attrib.png");
     this.icons[6] = Drawing.loadImage("/res/ui/exp.png");
     this.icons[8] = Drawing.loadImage("/res/ui/grade.png");
     this.icons[9] = Drawing.loadImage("/res/ui/blood_blue.png");
     this.icons[10] = Drawing.loadImage("/res/ui/blood_red.png");
     this.icons[11] = Drawing.loadImage("/res/ui/blood_frame.png");
     this.icons[12] = Drawing.loadImage("/res/ui/blood_green_d.png");
     this.icons[13] = Drawing.loadImage("/res/ui/blood_green.png");
     this.icons[14] = Drawing.loadImage("/res/ui/blood_greenF.png");
     switch(this.screenId) {
     case 3:
        this.icons[7] = Drawing.loadImage("/res/ui/ptd.png");
        return;
     case 14:
        this.icons[7] = Drawing.loadImage("/res/ui/jinengdian.png");
        return;
     case 23:
        this.icons[7] = Drawing.loadImage("/res/ui/yuanbao.png");
     default:
     }
  }

  /**
   * Draws the attribute box from top to 80 pixels above the screen bottom: the spare count, then
   * base values in two columns at x 30 and 130 using the five frames of the attribute image, a
   * divider, and the six derived values from the six frames of icons[5]. The row marker appears
   * only at attrCursor and only outside role selection.
   */
  private final void drawAttrPanel(Graphics g, int top) {
     Game2.ui.drawBox(g, 5, top, 230, 320 - top - 80);
     top += 10;
     g.drawImage(this.icons[7], 20, top, 0);
     Drawing.drawNumber(g, this.icons[3], this.pointsLeft, 20 + this.icons[7].getWidth(), top + 2, 11);
     int rowY = top + (this.icons[7].getHeight() + 5);
     int rowHeight = this.addPointImage.getHeight() / 5;
     if(this.attrCursor == 0 && !this.roleSelectMode) {
        Drawing.drawFrame(g, this.icons[4], 30 - (this.icons[4].getWidth() >> 1), rowY + (rowHeight - this.icons[4].getHeight()) / 2, this.icons[4].getWidth() >> 1, this.icons[4].getHeight(), 1, 1);
     }

     Drawing.drawFrame(g, this.addPointImage, 30, rowY, this.addPointImage.getWidth(), rowHeight, 0, 0);
     int valueX = 30 + (this.addPointImage.getWidth() + 5);
     Drawing.drawNumber(g, this.icons[3], this.attrValues[0][0], valueX, rowY + 2, 11);
     if(this.attrCursor == 1 && !this.roleSelectMode) {
        Drawing.drawFrame(g, this.icons[4], 130 - (this.icons[4].getWidth() >> 1), rowY + (rowHeight - this.icons[4].getHeight()) / 2, this.icons[4].getWidth() >> 1, this.icons[4].getHeight(), 1, 1);
     }

     Drawing.drawFrame(g, this.addPointImage, 130, rowY, this.addPointImage.getWidth(), rowHeight, 1, 0);
     valueX = 130 + (this.addPointImage.getWidth() + 5);
     Drawing.drawNumber(g, this.icons[3], this.attrValues[1][0], valueX, rowY + 2, 11);
     rowY += this.addPointImage.getHeight() / 5 + 5;
     if(this.attrCursor == 2 && !this.roleSelectMode) {
        Drawing.drawFrame(g, this.icons[4], 30 - (this.icons[4].getWidth() >> 1), rowY + (rowHeight - this.icons[4].getHeight()) / 2, this.icons[4].getWidth() >> 1, this.icons[4].getHeight(), 1, 1);
     }

     Drawing.drawFrame(g, this.addPointImage, 30, rowY, this.addPointImage.getWidth(), rowHeight, 2, 0);
     valueX = 30 + (this.addPointImage.getWidth() + 5);
     Drawing.drawNumber(g, this.icons[3], this.attrValues[2][0], valueX, rowY + 2, 11);
     if(this.attrCursor == 3 && !this.roleSelectMode) {
        Drawing.drawFrame(g, this.icons[4], 130 - (this.icons[4].getWidth() >> 1), rowY + (rowHeight - this.icons[4].getHeight()) / 2, this.icons[4].getWidth() >> 1, this.icons[4].getHeight(), 1, 1);
     }

     Drawing.drawFrame(g, this.addPointImage, 130, rowY, this.addPointImage.getWidth(), rowHeight, 3, 0);
     valueX = 130 + (this.addPointImage.getWidth() + 5);
     Drawing.drawNumber(g, this.icons[3], this.attrValues[3][0], valueX, rowY + 2, 11);
     rowY += this.addPointImage.getHeight() / 5 + 5;
     if(this.attrCursor == 4 && !this.roleSelectMode) {
        Drawing.drawFrame(g, this.icons[4], 30 - (this.icons[4].getWidth() >> 1), rowY + (rowHeight - this.icons[4].getHeight()) / 2, this.icons[4].getWidth() >> 1, this.icons[4].getHeight(), 1, 1);
     }

     Drawing.drawFrame(g, this.addPointImage, 30, rowY, this.addPointImage.getWidth(), rowHeight, 4, 0);
     valueX = 30 + (this.addPointImage.getWidth() + 5);
     Drawing.drawNumber(g, this.icons[3], this.attrValues[4][0], valueX, rowY + 2, 11);
     // The divider goes below the third attribute row, and the derived grid starts 10 pixels plus
     // one row height below that row.
     Game2.ui.drawBorder(g, 10, rowY + 5 + rowHeight, 220, 1);
     int statY = rowY + (10 + rowHeight);
     int statHeight = this.icons[5].getHeight() / 6;
     Drawing.drawFrame(g, this.icons[5], 30, statY, this.icons[5].getWidth(), statHeight, 0, 0);
     valueX = 30 + this.icons[5].getWidth();
     Drawing.drawNumber(g, this.icons[3], this.attrValues[0][1], valueX, statY + 3, 11);
     Drawing.drawFrame(g, this.icons[5], 130, statY, this.icons[5].getWidth(), statHeight, 1, 0);
     valueX = 130 + this.icons[5].getWidth();
     Drawing.drawNumber(g, this.icons[3], this.attrValues[1][1], valueX, statY + 3, 11);
     statY += 5 + statHeight;
     Drawing.drawFrame(g, this.icons[5], 30, statY, this.icons[5].getWidth(), statHeight, 2, 0);
     valueX = 30 + this.icons[5].getWidth();
     Drawing.drawNumber(g, this.icons[3], this.attrValues[2][1], valueX, statY + 3, 11);
     Drawing.drawFrame(g, this.icons[5], 130, statY, this.icons[5].getWidth(), statHeight, 3, 0);
     valueX = 130 + this.icons[5].getWidth();
     Drawing.drawNumber(g, this.icons[3], this.attrValues[3][1], valueX, statY + 3, 11);
     statY += 5 + statHeight;
     Drawing.drawFrame(g, this.icons[5], 30, statY, this.icons[5].getWidth(), statHeight, 4, 0);
     valueX = 30 + this.icons[5].getWidth();
     Drawing.drawNumber(g, this.icons[3], this.attrValues[4][1], valueX, statY + 3, 11);
     Drawing.drawFrame(g, this.icons[5], 130, statY, this.icons[5].getWidth(), statHeight, 5, 0);
     valueX = 130 + this.icons[5].getWidth();
     Drawing.drawNumber(g, this.icons[3], this.attrValues[4][2], valueX, statY + 3, 11);
  }

  /**
   * Increments tick and returns it for the caller to store. Over each 12-tick cycle the two arrows
   * sit at the given x for 6 ticks and 5 pixels further out for the next 6; for example, tick 5
   * becomes 6, and 6 % 12 is 6, so the arrows are drawn outward.
   */
  public static final int drawBlinkArrow(Graphics g, int leftX, int rightX, int y, Image image, int tick) {
     ++tick;
     if(tick % 12 < 6) {
        Drawing.drawFrame(g, image, leftX, y, image.getWidth() >> 1, image.getHeight(), 0, 1);
        Drawing.drawFrame(g, image, rightX, y, image.getWidth() >> 1, image.getHeight(), 1, 1);
     } else {
        Drawing.drawFrame(g, image, leftX - 5, y, image.getWidth() >> 1, image.getHeight(), 0, 1);
        Drawing.drawFrame(g, image, rightX + 5, y, image.getWidth() >> 1, image.getHeight(), 1, 1);
     }

     return tick;
  }

  /**
   * Draws the current role's portrait, name, hp bar and mp bar, and when full is set also the
   * background panel, level and exp bar. It returns top + 95, which is where callers place the
   * next panel.
   */
  private final int drawRolePanel(Graphics g, int top, boolean full) {
     int y = top + 10;
     if(full) {
        Game2.ui.drawPanel(g, 10, top, 10 + this.icons[0].getWidth() / 3 + (10 + this.icons[4].getWidth()), 90);
     }

     if(this.roleSelectMode) {
        // The blinking arrows are shown only while the role can be changed, marking that the left
        // and right keys switch roles.
        this.blinkTick = drawBlinkArrow(g, 20, 10 + this.icons[0].getWidth() / 3 + (10 + this.icons[4].getWidth() / 2), y + (this.icons[0].getHeight() - this.icons[4].getHeight()) / 2, this.icons[4], this.blinkTick);
     }

     int portraitX = 10 + (10 + this.icons[4].getWidth() / 2);
     Drawing.drawFrame(g, this.icons[0], portraitX, y, this.icons[0].getWidth() / 3, this.icons[0].getHeight(), getColorIndex(this.roleIds[this.selectedIndex]), 1);
     Drawing.drawFrame(g, this.icons[1], portraitX + (this.icons[0].getWidth() - this.icons[1].getWidth()) / 6, y + 5 + this.icons[0].getHeight(), this.icons[1].getWidth() / 3, this.icons[1].getHeight(), getColorIndex(this.roleIds[this.selectedIndex]), 1);
     if(full) {
        g.drawImage(this.icons[8], portraitX, y + 5 + this.icons[0].getHeight() + 5 + this.icons[1].getHeight(), 0);
        Drawing.drawNumber(g, this.icons[3], this.player.getLevel(), portraitX + this.icons[8].getWidth() + 5, y + 5 + this.icons[0].getHeight() + 5 + this.icons[1].getHeight() + 2, 11);
     }

     int statsX = portraitX + (10 + this.icons[0].getWidth() / 3);
     int barX = statsX + this.icons[4].getWidth() / 2;
     barX += 20;
     Drawing.drawFrame(g, this.icons[5], barX, y, this.icons[5].getWidth(), this.icons[5].getHeight() / 6, 0, 0);
     // The bars end 10 pixels from the right screen edge, whatever their start x is.
     Drawing.drawBar(g, this.icons[2], this.icons[10], this.icons[11], this.icons[3], barX + 40, y - 3, 240 - (barX + 40) - 10, this.player.getCurrentHp(), this.player.getMaxHp());
     int mpY = y + (this.icons[5].getHeight() / 6 + 5);
     mpY += 10;
     Drawing.drawFrame(g, this.icons[5], barX, mpY, this.icons[5].getWidth(), this.icons[5].getHeight() / 6, 1, 0);
     Drawing.drawBar(g, this.icons[2], this.icons[9], this.icons[11], this.icons[3], barX + 40, mpY - 3, 240 - (barX + 40) - 10, this.player.getCurrentMp(), this.player.getMaxMp());
     if(full) {
        int expY = mpY + (this.icons[5].getHeight() / 6 + 5);
        expY += 10;
        barX -= 10;
        g.drawImage(this.icons[6], barX, expY - 5, 0);
        Drawing.drawBar(g, this.icons[12], this.icons[13], this.icons[14], this.icons[3], barX, expY, 240 - barX - 10, this.player.getCurrentExp(), this.player.getExpToNext());
     }

     return top + 90 + 5;
  }

  /**
   * Draws the screen's own content by screenId, then the hint strip, then the popup last so that
   * it sits on top of everything.
   */
  public final void paint(Graphics g) {
     switch(this.screenId) {
     case 0:
        Panel.paintScene(g);
        this.mapMenu.paint(g);
        return;
     case 1:
     case 5:
     case 20:
     case 24:
        Game2.ui.drawBackground(g, 0, 0, 240, 320);
        this.titleBar.paint(g);
        this.itemList.paint(g);
        this.drawButtons(g, true, true);
        break;
     case 3:
        Game2.ui.drawBackground(g, 0, 0, 240, 320);
        this.drawAttrPanel(g, this.drawRolePanel(g, 10, true));
        this.drawButtons(g, true, true);
        break;
     case 4:
        Game2.ui.drawBackground(g, 0, 0, 240, 320);
        this.itemList.paint(g);
        this.drawButtons(g, true, true);
        break;
     case 6:
     case 8:
     case 10:
     case 21:
        Game2.ui.drawBackground(g, 0, 0, 240, 320);
        this.titleBar.paint(g);
        this.itemList.paint(g);
        if(this.amountMode) {
           this.drawAmountPanel(g, true);
        }

        this.drawButtons(g, true, true);
        break;
     case 7:
     case 9:
     case 11:
        Game2.ui.drawBackground(g, 0, 0, 240, 320);
        this.titleBar.paint(g);
        this.itemList.paint(g);
        if(this.amountMode) {
           this.drawAmountPanel(g, false);
        }

        this.drawButtons(g, true, true);
        break;
     case 12:
        Game2.ui.drawBackground(g, 0, 0, 240, 320);
        this.titleBar.paint(g);
        this.drawSynthSlots(g);
        this.drawButtons(g, true, true);
        break;
     case 13:
        Game2.ui.drawBackground(g, 0, 0, 240, 320);
        this.titleBar.paint(g);
        this.drawForgeSlots(g);
        this.drawButtons(g, true, true);
        break;
     case 14:
        Game2.ui.drawBackground(g, 0, 0, 240, 320);
        this.titleBar.paint(g);
        // On screen 14 the role panel goes just below the title strip in its short form, and the
        // skill list set lower by showScreen fits under it.
        this.drawRolePanel(g, this.titleBar.y + this.titleBar.height + 5, false);
        this.itemList.paint(g);
        this.drawButtons(g, true, true);
        break;
     case 15: {
        Panel.paintScene(g);
        int[] frames = new int[]{0, 1, 2, 3, 5, 7};
        // Every row is spaced one eighth of the menu image plus 10 pixels, and the selector arrow
        // is drawn only on the row at selectedIndex.
        Game2.ui.drawBox(g, this.menuX, this.menuY, this.menuWidth, this.menuHeight);

        for(int row = 0; row < frames.length; ++row) {
           // Rows 3 and 4 use frames 4 and 6 while music or weather is off. Otherwise frames maps
           // the six rows onto the eight-frame strip.
           if(row == 3) {
              if(!Game2.musicOn) {
                 Drawing.drawFrame(g, this.systemMenuImage, this.menuX + 10 + this.selectorImage.getWidth(), this.menuY + 10 + (10 + this.systemMenuImage.getHeight() / 8) * row, this.systemMenuImage.getWidth(), this.systemMenuImage.getHeight() / 8, 4, 0);
              } else {
                 Drawing.drawFrame(g, this.systemMenuImage, this.menuX + 10 + this.selectorImage.getWidth(), this.menuY + 10 + (10 + this.systemMenuImage.getHeight() / 8) * row, this.systemMenuImage.getWidth(), this.systemMenuImage.getHeight() / 8, frames[row], 0);
              }
           } else if(row == 4) {
              if(!Game2.weatherOn) {
                 Drawing.drawFrame(g, this.systemMenuImage, this.menuX + 10 + this.selectorImage.getWidth(), this.menuY + 10 + (10 + this.systemMenuImage.getHeight() / 8) * row, this.systemMenuImage.getWidth(), this.systemMenuImage.getHeight() / 8, 6, 0);
              } else {
                 Drawing.drawFrame(g, this.systemMenuImage, this.menuX + 10 + this.selectorImage.getWidth(), this.menuY + 10 + (10 + this.systemMenuImage.getHeight() / 8) * row, this.systemMenuImage.getWidth(), this.systemMenuImage.getHeight() / 8, frames[row], 0);
              }
           } else {
              Drawing.drawFrame(g, this.systemMenuImage, this.menuX + 10 + this.selectorImage.getWidth(), this.menuY + 10 + (10 + this.systemMenuImage.getHeight() / 8) * row, this.systemMenuImage.getWidth(), this.systemMenuImage.getHeight() / 8, frames[row], 0);
           }

           if(this.selectedIndex == row) {
              Drawing.drawFrame(g, this.selectorImage, this.menuX + 10, this.menuY + 10 + (10 + this.systemMenuImage.getHeight() / 8) * row, this.selectorImage.getWidth() / 2, this.selectorImage.getHeight(), 1, 1);
           }
        }

        break;
     }
     case 16:
        Game2.ui.drawBackground(g, 0, 0, 240, 320);
        this.drawSaveLoad(g);
        this.drawButtons(g, true, true);
        break;
     case 17:
        Game2.ui.drawBackground(g, 0, 0, 240, 320);
        this.helpView.draw(g);
        break;
     case 22:
        Game2.ui.drawBackground(g, 0, 0, 240, 320);
        this.titleBar.paint(g);
        this.itemList.paint(g);
        this.drawButtons(g, true, true);
        break;
     case 23:
        Game2.ui.drawBackground(g, 0, 0, 240, 320);
        this.drawRolePanel(g, 10, true);
        this.itemList.paint(g);
        this.drawButtons(g, true, true);
        break;
     case 26:
        Game2.ui.drawBackground(g, 0, 0, 240, 320);
        this.titleBar.paint(g);
        this.itemList.paint(g);
        this.drawButtons(g, true, true);
        break;
     default:
        break;
     }

     if(this.hasMessage) {
        // The strip ends at y 290, above the buttons. With a font height of 16 it spans 264 to
        // 289, and the text starts at 269 inside a 230-pixel clip.
        int messageY = 290 - Drawing.fontHeight - 10;
        this.drawFramedRect(g, 3, messageY, 234, Drawing.fontHeight + 10, 0x0C1B69, 0x563C35, 5);
        this.drawScrollingText(g, 230, 5, messageY + 5);
     }

     if(this.popupShown) {
        this.popup.paint(g);
     }

  }

  /**
   * Draws the slot image, then three 35-pixel slot frames 55 pixels apart. A filled slot shows its
   * icon and name in the item's color: equipment (itemType 1) uses a 25 by 25 equipment sheet
   * loaded on first use, and any other item uses itemIcon, which prepareSlots must already have
   * created.
   */
  public final void drawSynthSlots(Graphics g) {
     g.drawImage(this.icons[0], this.titleBar.x + 10, this.titleBar.y + this.titleBar.height + 18, 0);
     int slotTop = this.titleBar.y + this.titleBar.height + 30 + this.icons[0].getHeight();

     for(int slot = 0; slot < 3; ++slot) {
        Game2.ui.drawPanelFrame(g, this.titleBar.x + 10, slotTop + slot * 55, this.titleBar.width - 20, 35);
        if(slot == this.selectedIndex) {
           Drawing.drawFrame(g, this.selectorImage, this.titleBar.x + 20, slotTop + slot * 55 + (35 - this.selectorImage.getHeight()) / 2, this.selectorImage.getWidth() / 2, this.selectorImage.getHeight(), 1, 1);
        }

        if(this.synthItems[slot] != null) {
           g.setColor(this.synthItems[slot].color);
           if(this.synthItems[slot].itemType == 1) {
              if(this.equipIcon == null) {
                 this.equipIcon = new Sprite(Drawing.loadImage("/res/ui/equipmentIcon.png"), 25, 25);
              }

              this.equipIcon.setFrame(MenuPanel.getEquipIcon((Equipment)this.synthItems[slot]));
              this.equipIcon.setPosition(this.titleBar.x + 30, slotTop + slot * 55 + 5);
              this.equipIcon.paint(g);
           } else {
              this.itemIcon.setFrame(this.synthItems[slot].iconId);
              this.itemIcon.setPosition(this.titleBar.x + 30, slotTop + slot * 55 + 5);
              this.itemIcon.paint(g);
           }

           g.drawString(this.synthItems[slot].itemType == 1?this.synthItems[slot].getDisplayName():this.synthItems[slot].name, this.titleBar.x + 30 + 30, slotTop + slot * 55 + (35 - g.getFont().getHeight()) / 2, 0);
        }
     }

  }

  /**
   * Like drawSynthSlots, but each slot has its own label above the frame taken from the
   * three-frame slot image, with slot 2 reusing frame 1, and the slots are spaced by frame height
   * plus gap.
   */
  public final void drawForgeSlots(Graphics g) {
     int gap = 10 + this.icons[0].getHeight() / 3;
     int slotTop = this.titleBar.y + this.titleBar.height + 20 + this.icons[0].getHeight() / 3;

     for(int slot = 0; slot < 3; ++slot) {
        Drawing.drawFrame(g, this.icons[0], this.titleBar.x + 20, slotTop + slot * (35 + gap), this.icons[0].getWidth(), this.icons[0].getHeight() / 3, slot > 1?1:slot, 0);
        Game2.ui.drawPanelFrame(g, this.titleBar.x + 10, slotTop + slot * (gap + 35) + this.icons[0].getHeight() / 3 + 5, this.titleBar.width - 20, 35);
        if(slot == this.selectedIndex) {
           Drawing.drawFrame(g, this.selectorImage, this.titleBar.x + 20, slotTop + slot * (gap + 35) + this.icons[0].getHeight() / 3 + 5 + (35 - this.selectorImage.getHeight()) / 2, this.selectorImage.getWidth() / 2, this.selectorImage.getHeight(), 1, 1);
        }

        if(this.synthItems[slot] != null) {
           g.setColor(this.synthItems[slot].color);
           if(this.synthItems[slot].itemType == 1) {
              if(this.equipIcon == null) {
                 this.equipIcon = new Sprite(Drawing.loadImage("/res/ui/equipmentIcon.png"), 25, 25);
              }

              this.equipIcon.setFrame(MenuPanel.getEquipIcon((Equipment)this.synthItems[slot]));
              this.equipIcon.setPosition(this.titleBar.x + 30, slotTop + slot * (gap + 35) + this.icons[0].getHeight() / 3 + 5 + 5);
              this.equipIcon.paint(g);
           } else {
              this.itemIcon.setFrame(this.synthItems[slot].iconId);
              this.itemIcon.setPosition(this.titleBar.x + 30, slotTop + slot * (gap + 35) + this.icons[0].getHeight() / 3 + 5 + 5);
              this.itemIcon.paint(g);
           }

           g.drawString(this.synthItems[slot].itemType == 1?this.synthItems[slot].getDisplayName():this.synthItems[slot].name, this.titleBar.x + 30 + 30, slotTop + slot * (gap + 35) + this.icons[0].getHeight() / 3 + 5 + (35 - g.getFont().getHeight()) / 2, 0);
        }
     }

  }

  /**
   * Releases both panels and the map menu and clears the hint; the popup and the synthesis slots
   * are left as they are.
   */
  public final void dispose() {
     if(this.titleBar != null) {
        this.titleBar.dispose();
        this.titleBar = null;
     }

     if(this.itemList != null) {
        this.itemList.clearData();
        this.itemList = null;
     }

     if(this.mapMenu != null) {
        this.mapMenu = null;
     }

     this.hasMessage = false;
     this.messageText = null;
  }

  private final void refreshCurrent() {
     this.showScreen(this.screenId, this.titleBar != null?this.titleBar.selected:0);
  }

  /**
   * Each call first clears the hint and releases the old panels, so every case builds its panels
   * fresh; the popup is not touched, so a message opened just before a screen change stays up.
   * param means something different on each screen: a tab, a row, a slot, an item id or a mode.
   */
  public final void showScreen(int screen, int param) {
     this.screenId = screen;
     this.hasMessage = false;
     this.messageText = null;
     if(this.titleBar != null) {
        this.titleBar.dispose();
        this.titleBar = null;
     }

     if(this.itemList != null) {
        this.itemList.clearData();
        this.itemList = null;
     }

     if(this.mapMenu != null) {
        this.mapMenu = null;
        // Leaving the map menu also reactivates the game.
        Game.setActive(true);
     }

     switch(screen) {
     case 0:
        this.mapMenu = new MapMenuView(this, Drawing.loadImage("/res/ui/mapMenuIcon.png"), Drawing.loadImage("/res/ui/mapMenuStr.png"));
        this.mapMenu.selected = param;
        break;
     case 1:
        this.itemList = new MenuPanel();
        this.titleBar = new ListPanel();
        this.titleBar.setBounds(5, 5, 230, 30);
        this.titleBar.setTitle(Drawing.loadImage("/res/ui/packTitle.png"), 0, 4, 0);
        this.titleBar.selected = param;
        this.titleBar.visibleTabs = 3;
        // Lists sit 8 pixels below the title strip at the strip's width, 144 pixels tall unless a
        // case sets otherwise.
        this.itemList.setBounds(this.titleBar.x, 8 + (this.titleBar.y + this.titleBar.height), this.titleBar.width, 144);
        this.itemList.setItemMenu(this.inventory.listItems(param), param, 1, 0);
        break;
     case 3:
        this.titleBar = new ListPanel();
        this.titleBar.setBounds(5, 5, 230, 30);
        this.titleBar.setTitle(Drawing.loadImage("/res/ui/titleText.png"), 0, 10, 1);
        this.titleBar.selected = 4;
        this.loadRole();
        this.initAddPoint();
        this.setMessage("\u5de6\u53f3\u9009\u62e9\u4eba\u7269\uff0c\u786e\u5b9a\u6216\u4e2d\u952e\u9009\u62e9\u8fdb\u5165\u52a0\u70b9\u3002\u6309\u8fd4\u56de\u952e\u8fd4\u56de\u4e0a\u4e00\u5c42\u83dc\u5355\uff1b\u4e0a\u4e0b\u9009\u62e9\u52a0\u70b9\u7684\u9879\uff0c\u5de6\u53f3\u8fdb\u884c\u52a0\u70b9\u64cd\u4f5c\uff08\u6309\u4f4f\u4e0d\u52a8\u5feb\u901f\u52a0\u70b9\uff09\uff0c\u53ea\u6709\u6309\u4e2d\u952e\u6216\u786e\u8ba4\u952e\u624d\u6210\u529f\u786e\u5b9a\u52a0\u70b9\u3002\u6309\u8fd4\u56de\u952e\u9009\u62e9\u4eba\u7269\u3002");
        break;
     case 4:
        this.itemList = new MenuPanel();
        this.itemList.setBounds(10, 20, 220, 290);
        // The overview starts with no rows and is filled by loadRoleAt through openHero, which
        // needs itemList to exist first; param restores the row that was selected.
        this.itemList.setItemMenu(null, 1, 4, param);
        this.itemList.selected = param;
        this.loadRoleAt();
        break;
     case 5:
        this.itemList = new MenuPanel();
        this.titleBar = new ListPanel();
        this.titleBar.setBounds(5, 5, 230, 30);
        this.titleBar.setTitle(Drawing.loadImage("/res/ui/missType.png"), 0, 2, 0);
        this.titleBar.visibleTabs = 3;
        this.titleBar.selected = 0;
        this.itemList.selected = this.itemList.firstVisible = 0;
        this.itemList.setBounds(this.titleBar.x, 8 + (this.titleBar.y + this.titleBar.height), this.titleBar.width, 144);
        this.itemList.setItemMenu(this.world.quests.getTasks(param), -1, 5, 0);
        this.itemList.setActive(true);
        break;
     case 6:
        this.tradeAmount = 0;
        this.amountMode = false;
        this.itemList = new MenuPanel();
        this.titleBar = new ListPanel();
        this.titleBar.setBounds(5, 5, 230, 30);
        this.titleBar.setTitle(Drawing.loadImage("/res/ui/titleText.png"), 0, 10, 1);
        this.titleBar.selected = 3;
        this.itemList.setBounds(this.titleBar.x, 8 + (this.titleBar.y + this.titleBar.height), this.titleBar.width, 144);
        this.itemList.setItemMenu(this.inventory.listItems(0), 0, 6, 0);
        break;
     case 7:
        this.tradeAmount = 0;
        this.amountMode = false;
        this.itemList = new MenuPanel();
        this.titleBar = new ListPanel();
        this.titleBar.setBounds(5, 5, 230, 30);
        this.titleBar.setTitle(Drawing.loadImage("/res/ui/titleText.png"), 0, 10, 1);
        this.titleBar.selected = 3;
        this.itemList.setBounds(this.titleBar.x, 8 + (this.titleBar.y + this.titleBar.height), this.titleBar.width, 144);
        this.itemList.setItemMenu(this.inventory.listItemsOfType(0), 0, 7, 0);
        break;
     case 8:
        this.itemList = new MenuPanel();
        this.titleBar = new ListPanel();
        this.titleBar.setBounds(5, 5, 230, 30);
        this.titleBar.setTitle(Drawing.loadImage("/res/ui/titleText.png"), 0, 10, 1);
        this.titleBar.selected = 1;
        this.itemList.setBounds(this.titleBar.x, 8 + (this.titleBar.y + this.titleBar.height), this.titleBar.width, 144);
        // Screens 8 and 9 both show type-2 items, but each hands the other's screen id to
        // setItemMenu.
        this.itemList.setItemMenu(this.inventory.getItemsByTypes(new int[]{2}), 1, 9, 0);
        break;
     case 9:
        this.itemList = new MenuPanel();
        this.titleBar = new ListPanel();
        this.titleBar.setBounds(5, 5, 230, 30);
        this.titleBar.setTitle(Drawing.loadImage("/res/ui/titleText.png"), 0, 10, 1);
        this.titleBar.selected = 1;
        this.itemList.setBounds(this.titleBar.x, 8 + (this.titleBar.y + this.titleBar.height), this.titleBar.width, 144);
        this.itemList.setItemMenu(this.inventory.getItemsWithTypes(new int[]{2}), 1, 8, 0);
        break;
     case 10:
        this.tradeAmount = 0;
        this.amountMode = false;
        this.itemList = new MenuPanel();
        this.titleBar = new ListPanel();
        this.titleBar.setBounds(5, 5, 230, 30);
        this.titleBar.setTitle(Drawing.loadImage("/res/ui/titleText.png"), 0, 10, 1);
        this.titleBar.selected = 9;
        this.itemList.setBounds(this.titleBar.x, 8 + (this.titleBar.y + this.titleBar.height), this.titleBar.width, 144);
        this.itemList.setItemMenu(this.inventory.getItemsByTypes(new int[]{0, 1, 3, 4}), 1, 11, 0);
        break;
     case 11:
        this.tradeAmount = 0;
        this.amountMode = false;
        this.itemList = new MenuPanel();
        this.titleBar = new ListPanel();
        this.titleBar.setBounds(5, 5, 230, 30);
        this.titleBar.setTitle(Drawing.loadImage("/res/ui/titleText.png"), 0, 10, 1);
        this.titleBar.selected = 9;
        this.itemList.setBounds(this.titleBar.x, 8 + (this.titleBar.y + this.titleBar.height), this.titleBar.width, 144);
        this.itemList.setItemMenu(this.inventory.getItemsWithTypes(new int[]{0, 1, 3, 4}), 1, 11, 0);
        break;
     case 12:
        // prepareSlots runs first, so slots survive a return from the picker and are cleared on
        // any other entry.
        this.prepareSlots();
        this.icons = new Image[1];
        this.titleBar = new ListPanel();
        this.titleBar.setBounds(5, 5, 230, 30);
        this.titleBar.setTitle(Drawing.loadImage("/res/ui/titleText.png"), 0, 10, 1);
        // param restores the slot cursor, and values above 2 fall back to slot 0.
        this.selectedIndex = param > 2?0:param;
        this.titleBar.selected = 7;
        this.icons[0] = Drawing.loadImage("/res/ui/systhCL.png");
        if(this.selectorImage == null) {
           this.selectorImage = Drawing.loadImage("/res/ui/item.png");
        }

        this.setMessage("\u4e0a\u4e0b\u952e\u9009\u62e9\u5408\u6210\u7684\u4f4d\u7f6e\uff0c\u4e2d\u952e\u786e\u5b9a\u8fdb\u5165\u7269\u54c1\u754c\u9762\u9009\u62e9\u5408\u6210\u7269\u54c1\u3002\u5f53\u4e09\u4e2a\u683c\u5b50\u90fd\u653e\u6ee1\u540c\u6837\u7269\u54c1\u65f6\uff0c\u6309\u786e\u5b9a\u952e\u8fdb\u884c\u5408\u6210\u3002");
        break;
     case 13:
        this.prepareSlots();
        this.icons = new Image[1];
        this.titleBar = new ListPanel();
        this.titleBar.setBounds(5, 5, 230, 30);
        this.titleBar.setTitle(Drawing.loadImage("/res/ui/titleText.png"), 0, 10, 1);
        this.selectedIndex = 0;
        this.titleBar.selected = 6;
        this.selectedIndex = param > 2?0:param;
        this.icons[0] = Drawing.loadImage("/res/ui/wrouCle.png");
        if(this.selectorImage == null) {
           this.selectorImage = Drawing.loadImage("/res/ui/item.png");
        }

        this.setMessage("\u4e0a\u4e0b\u952e\u9009\u62e9\u953b\u9020\u7684\u4f4d\u7f6e\uff0c\u4e2d\u952e\u786e\u5b9a\u8fdb\u5165\u7269\u54c1\u754c\u9762\u9009\u62e9\u7269\u54c1\u3002\u5f53\u4e09\u4e2a\u683c\u5b50\u90fd\u653e\u6ee1\u7269\u54c1\u65f6\uff0c\u6309\u786e\u5b9a\u952e\u8fdb\u884c\u953b\u9020\u3002");
        break;
     case 14:
        this.loadRole();
        this.itemList = new MenuPanel();
        this.titleBar = new ListPanel();
        this.titleBar.setBounds(5, 5, 230, 30);
        this.titleBar.setTitle(Drawing.loadImage("/res/ui/titleText.png"), 0, 10, 1);
        this.titleBar.selected = 5;
        this.titleBar.visibleTabs = 3;
        this.itemList.setBounds(this.titleBar.x, this.titleBar.y + this.titleBar.height + 8 + 70, this.titleBar.width, 64);
        // The skill list starts inactive because loadRole puts the screen in role selection;
        // handleKey activates it once a role is confirmed.
        this.itemList.setItemMenu(null, 100, 14, 0);
        this.itemList.openSkillMenu(this.player, this.selectedIndex);
        this.itemList.setActive(false);
        break;
     case 15: {
        if(this.systemMenuImage == null) {
           this.systemMenuImage = Drawing.loadImage("/res/ui/systemMenu.png");
        }

        if(this.selectorImage == null) {
           this.selectorImage = Drawing.loadImage("/res/ui/item.png");
        }

        // The box is the selector and menu image widths plus 40 wide and six frame rows plus 70
        // tall, centered and raised 10 pixels. With a 160-pixel strip each frame is 20 pixels, the
        // height is 190 and menuY is 55.
        this.menuWidth = this.selectorImage.getWidth() + this.systemMenuImage.getWidth() + 40;
        this.menuX = (240 - this.menuWidth) / 2;
        this.menuHeight = this.systemMenuImage.getHeight() / 8 * 6 + 50 + 20;
        this.menuY = (320 - this.menuHeight) / 2 - 10;
        this.selectedIndex = param > 5?0:param;
        break;
     }
     case 16:
        // The sub-screen takes the world and this menu, and param chooses its mode; rows 1 and 2
        // of the system menu open it with 0 and 1.
        this.saveLoadView = new SubScreen(this.world, this);
        this.saveLoadView.open(param);
        break;
     case 17:
        this.helpView = new HelpView(this.gameContext.game);
        this.helpView.loadSection(1);
        break;
     case 20:
        this.titleBar = new ListPanel();
        this.titleBar.setBounds(5, 5, 230, 30);
        this.titleBar.setTitle(Drawing.loadImage("/res/ui/packTitle.png"), 0, 4, 1);
        this.titleBar.selected = 1;
        this.titleBar.visibleTabs = 3;
        this.itemList = new MenuPanel();
        this.itemList.setBounds(this.titleBar.x, 8 + (this.titleBar.y + this.titleBar.height), this.titleBar.width, 144);
        this.itemList.setItemMenu(this.inventory.getEquipmentsInSlot(param), 1, 20, param);
        break;
     case 21:
        this.itemList = new MenuPanel();
        this.titleBar = new ListPanel();
        this.titleBar.setBounds(5, 5, 230, 30);
        this.titleBar.setTitle(Drawing.loadImage("/res/ui/titleText.png"), 0, 10, 1);
        this.titleBar.selected = 2;
        this.itemList.setBounds(this.titleBar.x, 8 + (this.titleBar.y + this.titleBar.height), this.titleBar.width, 144);
        this.itemList.setItemMenu(this.inventory.listItems(0), 0, 21, 0);
        break;
     case 22:
        this.titleBar = new ListPanel();
        this.titleBar.setBounds(5, 5, 230, 30);
        this.titleBar.setTitle(Drawing.loadImage("/res/ui/title.png"), 0, 5, 1);
        this.titleBar.selected = 3;
        this.titleBar.visibleTabs = 3;
        this.itemList = new MenuPanel();
        this.itemList.setBounds(this.titleBar.x, 8 + (this.titleBar.y + this.titleBar.height), this.titleBar.width, 224);
        // The list holds slot-5 equipment with the player's fabao list built on top of it, using
        // param - 5 because overview rows for this slot start at 5.
        this.itemList.setItemMenu(this.inventory.getEquipmentsInSlot(5), -1, 22, 0);
        this.itemList.setFabaoList(this.player, this.inventory.getIdsByType(5), param - 5);
        this.itemList.setActive(true);
        break;
     case 23: {
        // The role cursor is reset to 0 when it is above 2.
        if(this.selectedIndex > 2) {
           this.selectedIndex = 0;
        }

        this.itemList = new MenuPanel();
        this.titleBar = new ListPanel();
        this.titleBar.setBounds(5, 5, 230, 30);
        this.titleBar.setTitle(Drawing.loadImage("/res/ui/titleText.png"), 0, 10, 1);
        this.titleBar.selected = 4;
        this.loadRole();
        this.itemList.setBounds(5, 120, 230, 64);
        // param is an item id, and this screen shows that single item from inventory group 0,
        // described for the current role.
        Item[] entries = new Item[]{this.inventory.getItem(0, param)};
        this.itemList.tooltip = this.describeUse(this.player, entries[0]);
        this.itemList.setItemMenu(entries, 0, 23, 0);
        if(this.itemList != null) {
           this.itemList.setActive(false);
        }

        this.setMessage("\u5de6\u53f3\u9009\u62e9\u4eba\u7269\uff0c\u786e\u5b9a\u6216\u4e2d\u952e\u9009\u62e9\u4f7f\u7528\u836f\u54c1\u3002\u6309\u8fd4\u56de\u952e\u8fd4\u56de\u4e3b\u83dc\u5355\uff1b\u53ea\u6709\u6309\u4e2d\u952e\u6216\u786e\u8ba4\u952e\u624d\u786e\u5b9a\u4f7f\u7528\u5f53\u524d\u836f\u54c1\u3002\u6309\u8fd4\u56de\u952e\u9009\u62e9\u4eba\u7269\u3002");
        break;
     }
     case 24:
        this.titleBar = new ListPanel();
        this.titleBar.setBounds(5, 5, 230, 30);
        this.titleBar.setTitle(Drawing.loadImage("/res/ui/sysGoods.png"), 0, 6, 0);
        this.titleBar.selected = param;
        this.titleBar.tabCount = 5;
        this.titleBar.visibleTabs = 3;
        this.itemList = new MenuPanel();
        this.itemList.setBounds(this.titleBar.x, 8 + (this.titleBar.y + this.titleBar.height), this.titleBar.width, 144);
        this.itemList.setItemMenu(this.inventory.getEquipmentsInSlot(param), 1, 24, param);
        break;
     case 26: {
        // Each row holds a name and a description string, shown by setRowMenu with a row height of
        // the font height plus 5.
        String[][] rows = new String[][]{{"\u7ecf\u9a8c\u7ffb\u500d", "\u6253\u602a\u83b7\u5f97\u7ecf\u9a8c\u7ffb\u500d\uff0c\u6bcf\u6b21\u8d2d\u4e70\u589e\u52a02\u500d\uff0c\u6c38\u4e45\u6709\u6548\u3002"}, {"\u6389\u94b1\u7ffb\u500d", "\u6253\u602a\u83b7\u5f97\u91d1\u94b1\u7ffb\u500d\uff0c\u7b2c\u4e00\u6b21\u8d2d\u4e70\u7ffb2\u500d\uff0c\u7b2c\u4e8c\u6b21\u8d2d\u4e70\u7ffb4\u500d\uff0c\u53ea\u80fd\u8d2d\u4e702\u6b21\uff0c\u6c38\u4e45\u6709\u6548\u3002"}, {"\u6389\u843d\u589e\u52a0", "\u6253\u602a\u83b7\u5f97\u7269\u54c1\u548c\u88c5\u5907\u6982\u7387\u589e\u52a0\uff0c\u7b2c\u4e00\u6b21\u8d2d\u4e70\u7ffb2\u500d\uff0c\u7b2c\u4e8c\u6b21\u8d2d\u4e70\u7ffb4\u500d\uff0c\u53ea\u80fd\u8d2d\u4e702\u6b21\uff0c\u6c38\u4e45\u6709\u6548\u3002"}, {"\u51fa\u524d\u7f00\u6982\u7387\u53d8\u9ad8", "\u6389\u843d\u9644\u52a0\u524d\u7f00\u88c5\u5907\u7684\u6982\u7387\u53d8\u9ad8\uff0c\u53ea\u80fd\u8d2d\u4e701\u6b21\uff0c\u6c38\u4e45\u6709\u6548\u3002"}, {"\u907f\u602a\u3001\u9a91\u864e", "\u80fd\u6446\u8131\u70e6\u4eba\u5c0f\u602a\u7ea0\u7f20\uff0c\u8dd1\u5730\u56fe\u66f4\u7701\u65f6\u7701\u529b\u3002\u6309#\u952e\u4f7f\u7528\uff0c\u6c38\u4e45\u6709\u6548\u3002"}, {"\u7b49\u7ea7\u4e0a\u9650\u5f00\u901a", "\u5f53\u4f60\u8fbe\u523028\u7ea7\u65f6\u9700\u8981\u5f00\u901a\u6b64\u529f\u80fd\uff0c\u4ee5\u540e\u5347\u7ea7\u4e0d\u518d\u53d7\u9650\u3002"}, {"\u6d88\u9664\u88c5\u5907\u7b49\u7ea7\u9650\u5b9a", "\u88c5\u5907\u88c5\u5907\u65f6\u5ffd\u7565\u7b49\u7ea7\u9650\u5b9a,\u8d2d\u4e70\u4e00\u6b21\u83b7\u5f975\u6b21\u673a\u4f1a\uff0c\u8bf7\u5c0f\u5fc3\u4f7f\u7528\u3002"}, {"\u8d2d\u4e70\u5929\u547d\u5957\u88c5", "\u9876\u7ea7\u5957\u88c5\uff0c\u9700\u6c42\u7b49\u7ea763\uff0c\u9644\u52a0\u7981\u9b54\u6548\u679c\u3002"}, {"\u8d2d\u4e70\u6212\u5f8b\u5957\u88c5", "\u9876\u7ea7\u5957\u88c5\uff0c\u9700\u6c42\u7b49\u7ea763\uff0c\u9644\u52a0\u4f24\u5bb3\u53cd\u5f39\u6548\u679c\u3002"}, {"\u8d2d\u4e70\u6148\u60b2\u5957\u88c5", "\u9876\u7ea7\u5957\u88c5\uff0c\u9700\u6c42\u7b49\u7ea763\uff0c\u9644\u52a0\u56de\u84dd\u6548\u679c\u3002"}, {"\u8d2d\u4e70\u8d2a\u72fc\u5957\u88c5", "\u9876\u7ea7\u5957\u88c5\uff0c\u9700\u6c42\u7b49\u7ea763\uff0c\u9644\u52a0\u5438\u8840\u6548\u679c\u3002"}, {"\u8d2d\u4e70\u684e\u688f\u5957\u88c5", "\u9876\u7ea7\u5957\u88c5\uff0c\u9700\u6c42\u7b49\u7ea763\uff0c\u9644\u52a0\u5b9a\u8eab\u6548\u679c\u3002"}};
        this.titleBar = new ListPanel();
        this.titleBar.setBounds(5, 5, 230, 30);
        this.titleBar.setTitle(Drawing.loadImage("/res/ui/titleText.png"), 1, 10, 1);
        this.titleBar.selected = 2;
        this.itemList = new MenuPanel(this.gameContext);
        this.itemList.setBounds(this.titleBar.x, 8 + (this.titleBar.y + this.titleBar.height), this.titleBar.width, 154);
        this.itemList.setRowMenu(rows, 26, Drawing.fontHeight + 5);
        break;
     }
     default:
        break;
     }

  }

  /**
   * Returning from the item picker (lastScreen 12 or 13) keeps the filled slots and consumes the
   * marker; any other entry clears them. itemIcon must exist before drawSynthSlots or
   * drawForgeSlots runs.
   */
  private final void prepareSlots() {
     if(this.itemIcon == null) {
        this.itemIcon = new Sprite(Drawing.loadImage("/res/ui/comboIcon.png"), 25, 25);
     }

     if(this.lastScreen == 12 || this.lastScreen == 13) {
        this.lastScreen = -1;
        return;
     }

     this.setSynthSlot(0, null);
  }

  /**
   * Starts a screen from its first row or role by resetting the shared cursor before building it.
   */
  public final void openScreen(int screen) {
     this.selectedIndex = 0;
     this.showScreen(screen, 0);
  }

  /**
   * Left and right switch the role on the equipment overview and rebuild its hero panel, while 18
   * goes back; all three return 1, so handleKey stops there.
   */
  private final int handleEquipRoleKey(int key) {
     switch(key) {
     case 15:
        --this.selectedIndex;
        if(this.selectedIndex < 0) {
           this.selectedIndex = this.roleIds.length - 1;
        }

        this.loadRoleAt();
        return 1;
     case 16:
        ++this.selectedIndex;
        if(this.selectedIndex >= this.roleIds.length) {
           this.selectedIndex = 0;
        }

        this.loadRoleAt();
        return 1;
     case 18:
        this.goBack();
        return 1;
     default:
        return 0;
     }
  }

  /**
   * Same role lookup as loadRole, but it fills the overview list with openHero instead of loading
   * the role-panel images.
   */
  private final void loadRoleAt() {
     this.roleIds = this.world.party.ids;
     if(this.selectedIndex >= this.roleIds.length) {
        this.selectedIndex = 0;
     }

     this.roleSelectMode = true;
     this.player = this.world.party.findRoleById(this.roleIds[this.selectedIndex]);
     this.itemList.openHero(this.player, getColorIndex(this.roleIds[this.selectedIndex]));
  }

  /**
   * Centers the money icon and number on one line. The digit width is the number image width / 11,
   * and the whole difference is halved by the final shift; with money 12345, an 88-pixel number
   * image and a 20-pixel icon, x = (240 - 40 - 20) >> 1 = 90.
   */
  private final void drawMoney(Graphics g, int y) {
     if(this.yuanbaoImage == null) {
        this.yuanbaoImage = Drawing.loadImage("/res/ui/yuanbao.png");
     }

     if(this.numImage == null) {
        this.numImage = Drawing.loadImage("/res/ui/num4.png");
     }

     int x = 240 - Integer.toString(this.inventory.money).length() * this.numImage.getWidth() / 11 - this.yuanbaoImage.getWidth() >> 1;
     g.drawImage(this.yuanbaoImage, x, y, 0);
     Drawing.drawNumber(g, this.numImage, this.inventory.money, x + this.yuanbaoImage.getWidth() + 5, y + (this.yuanbaoImage.getHeight() - this.numImage.getHeight()) / 2, 11);
  }

  /**
   * Draws the two corner button frames anchored 5 pixels from each bottom corner, then the money
   * line at y 300 on the inventory, trade, synthesis and forge screens.
   */
  private final void drawButtons(Graphics g, boolean showLeft, boolean showRight) {
     if(this.buttonImage == null) {
        this.buttonImage = Drawing.loadImage("/res/ui/button.png");
     }

     if(showLeft) {
        Drawing.drawFrame(g, this.buttonImage, 5, 315, this.buttonImage.getWidth() >> 1, this.buttonImage.getHeight(), 0, 0, Graphics.BOTTOM | Graphics.LEFT);
     }

     if(showRight) {
        Drawing.drawFrame(g, this.buttonImage, 235, 315, this.buttonImage.getWidth() >> 1, this.buttonImage.getHeight(), 0, 1, Graphics.BOTTOM | Graphics.RIGHT);
     }

     if(this.screenId == 1 || this.screenId == 9 || this.screenId == 8 || this.screenId == 11 || this.screenId == 10 || this.screenId == 7 || this.screenId == 6 || this.screenId == 12 || this.screenId == 13) {
        this.drawMoney(g, 300);
     }

  }

  /**
   * Records the chosen map-menu row under screen 0, then opens screens 3, 4, 1 (at tab 0), 14, 5
   * and 15 for rows 0 to 5.
   */
  public final void onMenuSelect(int index) {
     this.rememberSelection(0, index);
     switch(index) {
     case 0:
        this.openScreen(3);
        return;
     case 1:
        this.openScreen(4);
        return;
     case 2:
        this.showScreen(1, 0);
        return;
     case 3:
        this.openScreen(14);
        return;
     case 4:
        this.openScreen(5);
        return;
     case 5:
        this.openScreen(15);
     default:
     }
  }

  public final void returnToGame() {
     // Hands control back to the game context; the menu's own state is not cleared here.
     this.gameContext.resumeGame();
  }

  /**
   * Only one popup exists at a time. The game stays inactive while it is shown, and dismiss
   * reactivates it.
   */
  public final void showPopup(PopupData data) {
     this.dismiss();
     this.popup = new TaskPanel();
     this.popup.start(data);
     this.popup.listener = this;
     this.popupShown = true;
     Game.setActive(false);
  }

  /**
   * Safe to call with no popup open; it always clears the shown flag and reactivates the game.
   */
  public final void dismiss() {
     if(this.popup != null) {
        this.popup.reset();
        this.popup = null;
     }

     this.popupShown = false;
     Game.setActive(true);
  }

  /**
   * Wraps the lines and display type in a new PopupData and shows it at once, replacing any popup
   * that is already open.
   */
  public final void showMessage(String[] lines, byte type) {
     PopupData data = new PopupData();
     data.lines = lines;
     data.type = type;
     this.showPopup(data);
  }

  /**
   * Closes the message. On screen 23 after a success it reopens the same item while the inventory
   * still has some, or falls back to inventory tab 0. On screen 22 it goes to the overview after a
   * success or rebuilds the list otherwise.
   */
  private final void afterPopup() {
     this.dismiss();
     if(this.screenId == 23) {
        if(!this.useSucceeded) {
           return;
        }

        this.useSucceeded = false;
        if(this.inventory.getItemCount(0, this.itemList.items[this.itemList.selected].id) > 0) {
           this.showScreen(23, this.itemList.items[this.itemList.selected].id);
        } else {
           this.showScreen(1, 0);
        }
     } else if(this.screenId == 22) {
        if(this.useSucceeded) {
           this.showScreen(4, this.itemList.category + 5);
           this.useSucceeded = false;
        } else {
           this.showScreen(22, this.itemList.category + 5);
        }
     }

  }

  public final void confirm() {
     // Popups of mode 1 only acknowledge a message, so they are settled by afterPopup; every other
     // mode is an option menu handled below.
     if(this.popup.mode == 1) {
        this.afterPopup();
        return;
     }

     // A branch that neither returns nor breaks to done falls to the shared code after the screen
     // switch, which screen 24 reaches directly; break done skips to the final dismiss.
     done: {
        screens: switch(this.screenId) {
        case 1:
           switch(this.titleBar.selected) {
           case 0:
              switch(this.popup.selectedIndex) {
              case 0:
                 // Option 0 on the consumables tab opens the use screen for the selected item's
                 // id.
                 this.showScreen(23, this.itemList.items[this.itemList.selected].id);
                 break;
              case 1:
                 if(this.inventory.removeItem(this.itemList.items[this.itemList.selected], 1)) {
                    this.showMessage(new String[]{"\u4e22\u5f03\u6210\u529f\uff01"}, (byte)1);
                    this.showScreen(1, this.titleBar.selected);
                    return;
                 }

                 this.showMessage(new String[]{"\u4e0d\u80fd\u4e22\u5f03\uff01"}, (byte)1);
                 return;
              default:
                 break;
              }
              break;
           case 1:
              // The refine menu of three options is read as: 1 refines, 2 discards, and 0 falls
              // through to the shared code. The plain two-option menu is read as: 0 closes, 1
              // discards.
              if(this.popup.stepCount == 3) {
                 switch(this.popup.selectedIndex) {
                 case 1:
                    if(Synthesizer.refine((Equipment)this.itemList.items[this.itemList.selected], this.inventory)) {
                       this.showMessage(new String[]{"\u70bc\u5316\u6210\u529f\uff01"}, (byte)1);
                       this.refreshCurrent();
                       return;
                    }

                    this.showMessage(new String[]{"\u70bc\u5316\u5931\u8d25\uff01"}, (byte)1);
                    return;
                 case 2:
                    if(this.inventory.removeItem(this.itemList.items[this.itemList.selected], 1)) {
                       this.showMessage(new String[]{"\u4e22\u5f03\u6210\u529f\uff01"}, (byte)1);
                       this.showScreen(1, this.titleBar.selected);
                       return;
                    }

                    this.showMessage(new String[]{"\u4e22\u5f03\u5931\u8d25\uff01"}, (byte)1);
                    return;
                 default:
                    break screens;
                 }
              }

              if(this.popup.stepCount == 2) {
                 switch(this.popup.selectedIndex) {
                 case 0:
                    this.dismiss();
                    return;
                 case 1:
                    if(this.inventory.removeItem(this.itemList.items[this.itemList.selected], 1)) {
                       this.showMessage(new String[]{"\u4e22\u5f03\u6210\u529f\uff01"}, (byte)1);
                       this.showScreen(1, this.titleBar.selected);
                       return;
                    }

                    this.showMessage(new String[]{"\u4e22\u5f03\u5931\u8d25\uff01"}, (byte)1);
                    return;
                 default:
                    break;
                 }
              }
              break;
           case 3:
              if(this.popup.stepCount == 3) {
                 switch(this.popup.selectedIndex) {
                 case 0: {
                    // Option 0 here fills a synthesis or forge slot only when the list was opened
                    // from one; otherwise it continues to the discard below.
                    if(this.lastScreen != 12 && this.lastScreen != 13) {
                       break;
                    }

                    if(this.synthItems[this.selectedIndex] != null) {
                       this.inventory.addItem(this.synthItems[this.selectedIndex], 1);
                    }

                    this.synthItems[this.selectedIndex] = this.itemList.items[this.itemList.selected];
                    this.inventory.removeItem(this.itemList.items[this.itemList.selected], 1);
                    this.dismiss();
                    this.goBack();
                    return;
                 }
                 case 1:
                    break;
                 default:
                    break screens;
                 }

                 if(this.inventory.removeItem(this.itemList.items[this.itemList.selected], 1)) {
                    this.showMessage(new String[]{"\u4e22\u5f03\u6210\u529f\uff01"}, (byte)1);
                    this.showScreen(1, this.titleBar.selected);
                    return;
                 }

                 this.showMessage(new String[]{"\u4e0d\u80fd\u4e22\u5f03\uff01"}, (byte)1);
                 return;
              }

              if(this.popup.stepCount == 2) {
                 switch(this.popup.selectedIndex) {
                 case 0:
                    if(this.inventory.removeItem(this.itemList.items[this.itemList.selected], 1)) {
                       this.showMessage(new String[]{"\u4e22\u5f03\u6210\u529f\uff01"}, (byte)1);
                       this.showScreen(1, this.titleBar.selected);
                       return;
                    }

                    this.showMessage(new String[]{"\u4e0d\u80fd\u4e22\u5f03\uff01"}, (byte)1);
                    return;
                 default:
                    break;
                 }
              }
              break;
           default:
              switch(this.popup.selectedIndex) {
              case 0:
                 if(this.inventory.removeItem(this.itemList.items[this.itemList.selected], 1)) {
                    this.showMessage(new String[]{"\u4e22\u5f03\u6210\u529f\uff01"}, (byte)1);
                    this.showScreen(1, this.titleBar.selected);
                    return;
                 }

                 this.showMessage(new String[]{"\u4e0d\u80fd\u4e22\u5f03\uff01"}, (byte)1);
                 return;
              default:
                 break screens;
              }
           }
           break;
        case 4:
           // From the three-option overview menu, 0 opens the picker for the row and 1 unequips
           // it.
           if(this.popup.mode == 2) {
              switch(this.popup.selectedIndex) {
              case 0:
                 this.showScreen(this.itemList.selected < 5?20:22, this.itemList.selected);
                 break;
              case 1:
                 // Rows 5 and above belong to slot type 5, with the index counted from 5; row 7,
                 // for example, unequips (5, 2), while row 2 unequips (2, 2).
                 if(this.inventory.unequip(this.itemList.selected >= 5?5:this.itemList.selected, this.itemList.selected >= 5?this.itemList.selected - 5:this.itemList.selected, this.player)) {
                    this.showMessage(new String[]{"\u5378\u8f7d\u6210\u529f"}, (byte)1);
                    return;
                 }

                 this.showMessage(new String[]{"\u5378\u8f7d\u5931\u8d25"}, (byte)1);
                 return;
              default:
                 break;
              }
           }
           break done;
        case 22:
           // A menu popup on screen 22 is simply dismissed; any other mode returns to the overview
           // after a success or rebuilds the list.
           if(this.popup.mode == 2) {
              break done;
           }

           if(this.useSucceeded) {
              this.showScreen(4, this.itemList.category + 5);
              this.useSucceeded = false;
              break done;
           }

           this.showScreen(22, this.itemList.category + 5);
           break done;
        case 24:
           break;
        default:
           break done;
        }

        // Shared handling by option count: with three options and a slot trip open, 0 fills the
        // slot and 1 discards; with two options, 0 discards. A discard rebuilds tab list 1 with
        // key focus on its list.
        if(this.popup.stepCount == 3) {
           if(this.lastScreen == 12 || this.lastScreen == 13) {
              switch(this.popup.selectedIndex) {
              case 0: {
                 if(this.synthItems[this.selectedIndex] != null) {
                    this.inventory.addItem(this.synthItems[this.selectedIndex], 1);
                 }

                 this.synthItems[this.selectedIndex] = this.itemList.items[this.itemList.selected];
                 this.inventory.removeItem(this.itemList.items[this.itemList.selected], 1);
                 this.dismiss();
                 this.goBack();
                 return;
              }
              case 1:
                 if(this.inventory.removeItem(this.itemList.items[this.itemList.selected], 1)) {
                    this.showMessage(new String[]{"\u4e22\u5f03\u6210\u529f\uff01"}, (byte)1);
                    this.showScreen(1, this.titleBar.selected);
                    this.titleBar.focusIndex = 1;
                    return;
                 }

                 this.showMessage(new String[]{"\u4e0d\u80fd\u4e22\u5f03\uff01"}, (byte)1);
                 return;
              default:
                 break;
              }
           }
        } else if(this.popup.stepCount == 2) {
           switch(this.popup.selectedIndex) {
           case 0:
              if(this.inventory.removeItem(this.itemList.items[this.itemList.selected], 1)) {
                 this.showMessage(new String[]{"\u4e22\u5f03\u6210\u529f\uff01"}, (byte)1);
                 this.showScreen(1, this.titleBar.selected);
                 this.titleBar.focusIndex = 1;
                 return;
              }

              this.showMessage(new String[]{"\u4e0d\u80fd\u4e22\u5f03\uff01"}, (byte)1);
              return;
           default:
              break;
           }
        }
     }

     this.dismiss();
  }

  public final void chooseTask(int key) {
  }
}
