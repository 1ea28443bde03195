/*
 * Tracks what the player owns. Equipment is kept as int records {id, quality, primaryAffix,
 * secondaryAffix, tertiaryAffix} in six per-slot Vectors. Consumables, stackables and specials are
 * kept as the count field on static catalog tables that DataLoader fills. Adds and removes
 * dispatch on itemType (0 consumable, 1 equipment, 2 stackable, 3 special), and each positive
 * count change reruns checkTaskCompletion against the quests of game. Listing methods turn records
 * and counts back into Item objects, equipWith and unequip move pieces between the slots and a
 * Role, and readFrom and writeTo save and restore the whole state in one fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ItemInventory {
    // one Vector per equipment slot; each entry is {id, quality, primaryAffix, secondaryAffix, tertiaryAffix}
    private Vector[] slots;
    
    /**
     * The catalog tables are static, so all instances share them; for consumables, stackables and
     * specials the count field holds the owned quantity.
     */
    public static Equipment[] equipments;
    public static Consumable[] consumables;
    public static Skill[] skills;
    public static StackableItem[] stackables;
    public static SpecialItem[] specials;
    
    public int money;
    public Game2 game;

    
    public final static SpecialItem[] getSpecials() {
        return specials;
    }
    
    /**
     * Leaves game null, and checkTaskCompletion reads game, so positive count changes need the
     * constructor that takes a Game2.
     */
    public ItemInventory() {
        initTables();
	}
    
    public ItemInventory(Game2 game) {
    	this.game = game;
        initTables();
	}

    private final void initTables() {
        // Each construction reloads the static tables, replacing the ones every other instance
        // shares.
        skills = DataLoader.loadSkills();
        stackables = DataLoader.loadStackables();
        consumables = DataLoader.loadConsumableItems();
        specials = DataLoader.loadSpecials();
        equipments = DataLoader.loadEquipments();
        
        // Slot Vectors start null and are created on first add, so an empty slot is null rather
        // than an empty Vector.
        slots = new Vector[6];
    }
    
    /**
     * Returns false without any change when isFull refuses the amount. For equipment, num only
     * enters the capacity check and exactly one record is stored; the other types add num to the
     * catalog count.
     */
    public final boolean addItem(Item item, int num) {
        if(isFull(item, num)) 
            return false;
    	switch(item.itemType) {
        case 0: {
            adjustCount(consumables, item.id, num);
        } break;
        case 1: {
            Equipment eq = (Equipment)item;
    		int[] record = new int[]{eq.id,eq.quality,eq.primaryAffix,eq.secondaryAffix,eq.tertiaryAffix};
	        if(slots[eq.slotType]==null) {
		        slots[eq.slotType] = new Vector(1, 1);
		        slots[eq.slotType].addElement(record);
	        }else{
	        	slots[eq.slotType].addElement(record);
	        }
        } break;
        case 2: {
            adjustCount(stackables, item.id, num);
        } break;
        case 3: {
            adjustCount(getSpecials(), item.id, num);
        } break;
        }
        return true;
    }

    /**
     * Looks up the catalog entry by type and id and adds num of it; for equipment this stores the
     * template's own affix values.
     */
    public final boolean addItemByType(int id, int type, int num) {
        Item item = getItemByType(type, id);
        return addItem(item, num);
    }

    /**
     * Builds a new Equipment from the given affix values and stores one record for it.
     */
    public final boolean addEquipment(int id, int quality, int primary, int secondary, int tertiary,int equipType) {
    	Equipment eq = Equipment.create(id, quality, primary, secondary, tertiary,equipType);
        return addItem(eq, 1);
    }
    
    /**
     * Returns the position of the first record equal on all five fields, or -1. The Vector for
     * eq.slotType must already exist, because its size is read directly.
     */
    public final int indexOfEquipment(Equipment eq) {
    	for(int i=0; i<slots[eq.slotType].size(); i++) {
    		int[] entry = (int[])slots[eq.slotType].elementAt(i);
    		if(entry[0]==eq.id&&entry[1]==eq.quality && entry[2]==eq.primaryAffix && entry[3]==eq.secondaryAffix&&entry[4]==eq.tertiaryAffix) {
    			return i;
    		}
    	}
		return -1;
	}
    
    /**
     * Makes two passes over the catalog, one to size the array and one to fill it. Returns null
     * rather than an empty array when no template has this slotType; three templates of slotType 5
     * give a three-element id array.
     */
    public final int[] getIdsByType(int type) {
		int num = 0;
		for(int i=0; i<equipments.length; i++) {
			if(equipments[i].slotType == type) {
				num++;
			}
		}
		if(num>0) {
			int[] out = new int[num];
			int j=0;
			for(int i=0; i<equipments.length; i++) {
				if(equipments[i].slotType == type) {
					out[j] = equipments[i].id;
					j++;
				}
			}
			return out;
		}
		return null;
	}

    /**
     * Non-equipment removal is refused only when the count is already zero or less; num itself is
     * not compared with the count. Equipment ignores num and removes one matching record.
     */
    public final boolean removeItem(Item item, int num) {
        if(item.count <= 0&&item.itemType!=1) 
            return false;
        switch(item.itemType) {
        case 0: {
            adjustCount(consumables, item.id, -num);
        } return true;
        case 1: {         
            Equipment eq = (Equipment)item;
            // A slot whose single entry is the one asked for is cleared back to null.
            if(slots[eq.slotType]!=null && slots[eq.slotType].size()==1 && indexOfEquipment(eq)==0) {
            	slots[eq.slotType] = null;
            }else{
            	// A null slot goes straight to the error log without calling indexOfEquipment,
            	// which needs a non-null Vector.
            	int index = slots[eq.slotType]==null ? -1 : indexOfEquipment(eq);
                if(index>=0) {
                	slots[eq.slotType].removeElementAt(index);
                }else {
					Game2.log("移除装备出错！！！！！");
				}
            }
        } return true;
        case 2: {
            adjustCount(stackables, item.id, -num);
        } return true;
        case 3: {
            adjustCount(getSpecials(), item.id, -num);
        } return true;
        }
        // Reached only for an itemType outside 0 to 3.
        return false;
    }

    public final boolean removeItemByType(int id, int type, int num) {
        Item item = getItemByType(type, id);
        return removeItem(item, num);
    }

    /**
     * Applies the change to every catalog entry with this id, and each positive change triggers a
     * task check.
     */
    private final void adjustCount(Item[] items, int id, int num) {
        for(int i=0; i<items.length; i++) 
            if(items[i].id == id) {
                items[i].count += num;
                if(num>0) {
                	checkTaskCompletion();
                }
            }
    }

    /**
     * Counts records equal on all five fields; a slot that was never filled gives 0.
     */
    public final int countEquipment(int id, int slot, int quality, int primary, int secondary, int tertiary) {
    	Vector vector = slots[slot];
    	if(vector==null) {
    		return 0;
    	}
    	int num = 0;
    	for(int i=0; i<vector.size(); i++) {
    		int[] record = (int[])vector.elementAt(i);
    		if(record[0]==id&&record[1]==quality&&record[2]==primary&&record[3] ==secondary&&record[4]==tertiary) {
    			num++;
    		}
    	}
        return num;
    }

    /**
     * For the first matching record, returns the catalog template with this id built with the
     * record's affixes. If a record matches but no template has its id, the scan goes on; the
     * result is null when nothing matches.
     */
    private final Equipment findEquipment(Vector vector, int id, int quality, int primary,int secondary,int tertiary) {
        for(int i=0; i<vector.size(); i++) {
        	int[] record = (int[]) vector.elementAt(i);
        	if(record[0]==id&&record[1]==quality&&record[2]==primary&&record[3]==secondary&&record[4]==tertiary) {
                for(int j=0; j<equipments.length; j++) 
        	        if(equipments[j].id == id) {
        	        	return equipments[j].copyWithAffixes(quality, primary, secondary,tertiary);
        	        }
            }
        }
        return null;
    }

    /**
     * slots[slot] must be non-null, since findEquipment reads its size directly.
     */
    public final Equipment getEquipment(int slot, int id, int quality, int primary, int secondary, int tertiary) {
        return findEquipment(slots[slot], id, quality, primary, secondary,tertiary);
    }

	
    public final void addMoney(int num) {
        money += num;
    }
    
    /**
     * Returns a status message, and the item is removed only when its effect was applied. For kind
     * 0, max HP 200 and effectPercent 30 heal 200*30/100 = 60, using integer division.
     */
    public final String useItem(Role role, Item item) {
        String mess = "使用发生错误";
        if(item == null) return mess;
        Consumable it = (Consumable)item;
        // useScene 1 marks battle-only items, which are refused here.
        if(it.useScene == 1) return "只能在战斗场景中使用！";
        switch(it.kind) {
        case 0: {
            if(role.getCurrentHp() < role.getMaxHp()) {
            	role.addHp((role.getMaxHp()*it.effectPercent)/100);
            	removeItem(item, 1);
            	mess = "使用成功";
            }else
            	mess = "血已满，使用失败";
        } break;
        case 1: {
            if(role.getCurrentMp() < role.getMaxMp()) {
            	role.addMp((role.getMaxMp()*it.effectPercent)/100);
            	removeItem(item, 1);
            	mess = "使用成功";
            }else
            	mess = "灵力已满，使用失败";
        } break;
        // Kind 3 branches on helpKind: 4 calls resetItemDurability and 5 calls Role.reloadRole,
        // each then consuming the item; 3 and any other value are refused.
        case 3: {
            switch(it.helpKind) {
            case 3: {
            	mess = "不能使用！";
            }break;
            case 4: {
            	role.resetItemDurability();
            	removeItem(item, 1);
            	mess = "使用成功 技能点已重置";
            }break;
            case 5: {
            	Role.reloadRole(role);
            	removeItem(item, 1);
            	mess = "使用成功 属性点已重置";
            }break;
            default: {
            	mess = "不能使用！";
            }
            }
            
        } break;
        default: {
        	mess = "不能使用！";
        }
        }
        return mess;
    }

    /**
     * Returns 0 when requiredRole is set and differs from role.roleId, 1 when the level is too low
     * and no unlock is left, and 2 once equipped. An under-level piece spends one
     * Game2.unlockCount, saved at once; the role check comes first, so a mismatch spends nothing.
     * index is only passed as num to addItem for the displaced piece.
     */
    public final int equipWith(Equipment equip, int index, int equipType, Role role) {
    	if(equip.requiredLevel>role.getLevel()) {
    		if(Game2.unlockCount>0) {
    			if(equip.requiredRole>0) {
    				if(equip.requiredRole!=role.roleId) {
    					return 0;
    				}
    			}
    			Game2.unlockCount--;
    			Game2.saveGlobals();
    		}else {
				return 1;
			}
    	}else {
    		if(equip.requiredRole>0) {
				if(equip.requiredRole!=role.roleId) {
					return 0;
				}
			}
		}
    	
    	Equipment replace = null;
    	// Slot-5 items go through role.equipSkill and are never taken out of or put back into slots.
    	if(equip.slotType==5) {
		    replace = role.equipSkill(equip, equipType);
	    }else {
	    	replace = role.equipItem(equip, equipType);
	    }
    	// A null result means the position was empty. Otherwise the displaced piece's effects are
    	// removed before the new piece's effects are applied.
    	if(replace==null) {
    		equip.inUse = true;
            role.applyEquipment(equip);
            if(equip.slotType!=5) {
            	// num 0 works here because removeItem skips the count check for equipment and
            	// drops one record matching this piece.
            	removeItem(equip, 0);
            }
    	}else {
            role.removeEquipment(replace);
            role.applyEquipment(equip);
            equip.inUse = true;
    		replace.inUse = false;
    		if(equip.slotType!=5) {
	    		removeItem(equip, 0);
	    		// The displaced piece goes back into its slot list as a new record.
	    		addItem(replace, index);
    		}
    	}
    	return 2;
    }
    
    /**
     * The index argument becomes equipType, and the record position is looked up from slots, which
     * must hold a Vector for equip.slotType.
     */
    public final int equipInSlot(Equipment equip, Role role, int index) {
    	return equipWith(equip, indexOfEquipment(equip), index, role);
    }
    /**
     * Uses the piece's own slotType as equipType.
     */
    public final int equip(Equipment equip, Role role) {
    	return equipWith(equip, indexOfEquipment(equip), equip.slotType, role);
    }

    /**
     * Takes off whatever is in slot index and always returns true. The role must return the removed
     * item, because its effects and inUse are used without a null check.
     */
    public final boolean unequip(int equipType, int index, Role role) {
        Equipment replace = null;
        if(equipType==5) {
		    replace = role.equipSkill(null, index);
	    }else {
	    	replace = role.equipItem(null, index);
	    }
	    
        role.removeEquipment(replace);
        replace.inUse = false;
        // Skills are not kept as records, so only other pieces return to the slots.
        if(replace.slotType!=5) {
	        addItem(replace, 0);
        }
        
        return true;
    }

    /**
     * Finds the first role skill whose id equals type and unequips that skill position; returns
     * false when the role has no such skill.
     */
    public final boolean unequipById(int type, Role role) {
        for(int j=0; j<role.skills.length; j++) 
	        if(role.skills[j]!=null&&role.skills[j].id == type) {
	        	return unequip(5, j, role);
	        }
        return false;
    }
    
    /**
     * Maps each record to its catalog template by id and skips records whose id has no template.
     * Slot-5 templates are added as the shared catalog object itself; other slots get
     * copyWithAffixes results carrying the record's values. Returns null for a null Vector or when
     * nothing maps.
     */
    private final Equipment[] toEquipmentArray(Vector v) {
        Vector vector = new Vector(5, 2);
        if(v==null) return null;
        for(int i=0; i<v.size(); i++) {
            int[] id = (int[])v.elementAt(i);
            for(int j=0; j<equipments.length; j++) 
            	if(id[0] == equipments[j].id) {
            		if(equipments[j].slotType==5) {
                    	vector.addElement(equipments[j]);
                    }else{
                    	Equipment op = equipments[j].copyWithAffixes(id[1], id[2], id[3], id[4]);
                    	vector.addElement(op);
                    }
                    break;
                }
        }
        if(vector.size()==0) return null;
        Equipment[] out = new Equipment[vector.size()];
        for(int i=0; i<vector.size(); i++) {
        	out[i] = (Equipment)vector.elementAt(i);
        }
        return out;
    }
    public final Equipment[] getEquipmentsInSlot(int type) {
        return toEquipmentArray(slots[type]);
    }
    
    /**
     * Adds copyWithCount results only for entries with a positive count, so unowned catalog items
     * never appear.
     */
    private final void fillItems(Vector vector, Item[] items) {
        for(int i=0; i<items.length; i++) {
            if(items[i].count>0) {
            	Item item = items[i].copyWithCount(items[i].count);
                vector.addElement(item);
            }
        }
    }
    
    /**
     * Keeps owned consumables whose subType is neither 0 nor 3. Returns null when no consumable is
     * owned, but an empty array when every owned one is filtered out.
     */
    public final Consumable[] getConsumables() {
    	Item[] temps = getItemsByType(0);
    	if(temps == null) return null;
    	Vector vector = new Vector(5, 1);
    	for(int i=0; i<temps.length; i++) {
    		if(temps[i].subType != 0 && temps[i].subType != 3) {
    			vector.addElement(temps[i]);
    		}
    	}
    	Consumable[] out = new Consumable[vector.size()];
    	for(int i=0; i<out.length; i++) {
    		out[i] = (Consumable)vector.elementAt(i);
    	}
    	return out;
    }
    
    /**
     * Lists owned items of one type. Type 1 returns all equipment from slots 0 to 4; an unknown
     * type, or nothing owned, gives null.
     */
    private final Item[] getItemsByType(int itemType) {
        Vector vector = new Vector(5, 2);
        switch(itemType) {
        case 0: {
            fillItems(vector, consumables);
        } break;
        case 1: {
            return getAllEquipments();
        }
        case 2: {
            fillItems(vector, stackables);
        } break;
        case 3: {
            fillItems(vector, getSpecials());
        } break;
        }
        if(vector.size()==0) return null;
        Item[] items = new Item[vector.size()];
        for(int i=0; i<items.length; i++) {
            items[i] = (Item)vector.elementAt(i);
        }
        return items;
    }
    
    public final Item[] listItems(int itemType) {
        return getItemsByType(itemType);
    }
    
    private final static Item findItemById(Item[] items, int id) {
        for(int i=0; i<items.length; i++) {
            if(items[i].id == id) 
                return items[i];
        }
        return null;
    }
    
    /**
     * Returns the catalog object itself, so changes to its count or inUse affect the shared table.
     */
    public final static Item getItemByType(int itemType, int id) {
        switch(itemType) {
            case 0: return findItemById(consumables, id);
            case 1: return findItemById(equipments, id);
            case 2: return findItemById(stackables, id);
            case 3: return findItemById(getSpecials(), id);
        }
        return null;
    }

    /**
     * A true result means canConsume held and num was removed.
     */
    public final boolean consumeIfReady(Item it, int num) {
        if(it.canConsume()) {
            removeItem(it, num);
            return true;
        }
        return false;
    }
    
    /**
     * Searches the owned list of that type by id; returns null when the type has nothing owned or
     * the id is absent.
     */
    public final Item getItem(int type, int id) {
        Item[] items = getItemsByType(type);
        if(items==null) return null;
        for(int i=0; i<items.length; i++) 
            if(items[i].id == id) {
            	return items[i];
            }
        return null;
    }
    
  
    
    /**
     * Gathers only slots 0 to 4, so slot-5 records never appear here. Pieces are laid out slot by
     * slot: two in slot 0 and three in slot 2 fill positions 0-1, then 2-4.
     */
    private final Equipment[] getAllEquipments() {
        Equipment[][] out = new Equipment[5][];
        int sum = 0;
        for(int i=0; i<out.length; i++) {
        	out[i] = toEquipmentArray(slots[i]);
        	if(out[i]!=null) sum += out[i].length;
        }
        if(sum==0) return null;
        Equipment[] equips = new Equipment[sum];
        int cur_pos = 0;
        for(int i=0; i<out.length; i++) {
            if(out[i]==null) continue;
            for(int j=0; j<out[i].length; j++) {
                equips[cur_pos+j] = out[i][j];
            }
            cur_pos += out[i].length;
        }
        return equips;
    }
    
    /**
     * roleId is not used; the result is the full special listing.
     */
    public final Item[] listSpecials(int roleId) {
    	return listItemsOfType(3);
    }
    
    /**
     * Gathers the same way as getAllEquipments but over the given slot indices, in their order; a
     * repeated index lists its pieces twice.
     */
    public final Item[] getItemsByTypes(int[] types) {
    	Equipment[][] out = new Equipment[types.length][];
        int sum = 0;
        for(int i=0; i<out.length; i++) {
        	out[i] = toEquipmentArray(slots[types[i]]);
        	if(out[i]!=null) sum += out[i].length;
        }
        if(sum==0) return null;
        Equipment[] equips = new Equipment[sum];
        int cur_pos = 0;
        for(int i=0; i<out.length; i++) {
            if(out[i]==null) continue;
            for(int j=0; j<out[i].length; j++) {
                equips[cur_pos+j] = out[i][j];
            }
            cur_pos += out[i].length;
        }
        return concatItems(equips, null);
    }
    
    /**
     * Lists catalog templates, owned or not, whose slotType is among types and that report
     * isAvailable, each built with affixes 0, -1, 0, 0. The break keeps a template from being
     * added once per repeated type.
     */
    public final Item[] getItemsWithTypes(int[] types) {
    	Vector vector = new Vector(5, 2);
    	for(int i=0; i<equipments.length; i++) {
    		for(int j=0; j<types.length; j++) {
    			if(equipments[i].slotType==types[j]&&equipments[i].isAvailable()) {
    				vector.addElement(equipments[i].copyWithAffixes(0, -1,0,0));
    				break;
    			}
    		}
    	}
    	if(vector.size()==0) return null;
    	Equipment[] found = new Equipment[vector.size()];
    	for(int i=0; i<vector.size(); i++) {
    		found[i] = (Equipment)vector.elementAt(i);
    	}
    	return concatItems(found, null);
    }
    
    /**
     * Returns one input as it is when the other is null; otherwise builds a new array. temps of
     * length 2 and cis of length 3 give 5 entries, with out[3] = cis[1].
     */
    private final Item[] concatItems(Item[] temps, Item[] cis) {
    	if(temps==null&&cis == null) return null;
    	if(temps==null)return cis;
    	if(cis == null) return temps;
        Item[] out = new Item[temps.length+cis.length];
        for(int i=0; i<out.length; i++) {
            if(i<=temps.length-1) 
                out[i] = temps[i];
            else 
                out[i] = cis[i-temps.length];
        }
        return out;
    }
    
    /**
     * Builds catalog listings regardless of ownership; type 0 also appends the specials listing.
     */
    public final Item[] listItemsOfType(int itemType) {
        switch(itemType) {
        case 0: {//consumables
        	return concatItems(
            		listAvailableItems(consumables)
            		, listSpecials(-1));
        } 
        case 1: {//equipment
        	return listAvailableItems(equipments);
        }
        case 2: {
        	return listAvailableItems(stackables);
        }
        case 3: {
        	return listAvailableItems(getSpecials());
        }
        }
        return null;
    }
    
    /**
     * Lists only displayType 0 to 3, each as a count-0 copy; returns null when none qualifies.
     */
    private final Item[] listAvailableItems(Item[] items) {
        Vector vector = new Vector(6, 1);
        for(int i=0; i<items.length; i++) {
            switch(items[i].displayType) {
            case 0:
            case 1:
            case 2:
            case 3:vector.addElement(items[i].copyWithCount(0));
            }
        }
        if(vector.size()==0) return null;
        Item[] temps = new Item[vector.size()];
        for(int i=0; i<temps.length; i++) {
            temps[i] = (Item)(vector.elementAt(i));
        }
        return temps;
    }


    /**
     * Linear search of the static skill table, returning the first id match or null.
     */
    public static final Skill findSkill(int id) {
        for(int i=0; i<skills.length; i++) {
            if(skills[i].id == id)
                return skills[i];
        }
        return null;
    }
    
    /**
     * Empties every slot and zeroes all counts; inUse flags and money are left unchanged.
     */
    public final void resetCounts() {
		slots = new Vector[6];
        
        clearCounts(specials);
        clearCounts(equipments);
        clearCounts(consumables);
        clearCounts(stackables);
    }
    
    private final static void clearCounts(Item[] items) {
        for(int i=0; i<items.length; i++)
            items[i].count=0;
    }
    
    
    /**
     * Also nulls the shared static tables, so every other instance loses them until a constructor
     * reloads them. This instance cannot be used afterwards, since slots is null.
     */
    public final void release() {
        specials = null;
        equipments = null;
        consumables = null;
        stackables = null;
        skills = null;
        for(int i=0; i<slots.length; i++) {
        	if(slots[i]!=null) {
        		slots[i].removeAllElements();
	        	slots[i]=null;
        	}
        }
        slots = null;
        System.gc();
    }

    
    /**
     * Non-equipment is full when the count after adding would exceed 99, e.g. 95 + 5 = 100.
     * Equipment counts records across all six slots and allows the add only while that total plus
     * i stays below 1270.
     */
    public final boolean isFull(Item item, int i) {
        int count = 0;
        switch(item.itemType) {
        case 0:
        case 2:
        case 3: {
            if(item.count+i > 99) return true;
        } return false;
        case 1: {
            for(int j=0; j<slots.length; j++) {
                if(slots[j]!=null)
                    count += slots[j].size();
            }
            if(count+i<1270) return false;
        } return true;
        }
        return false;
    }
    
    /**
     * Converts a slot Vector into the int[][] that DataCodec writes, keeping null for an empty
     * slot; the rows are the records themselves.
     */
    private final static int[][] toIntArrays(Vector v) {
    	if(v==null) return null;
    	int[][] out = new int[v.size()][];
    	for(int i=0; i<v.size(); i++) {
    		out[i] = (int[])v.elementAt(i);
    	}
    	return out;
    }
    
    /**
     * Inverse of toIntArrays: a null matrix restores a null slot.
     */
    private final static Vector toVector(int[][] ia) {
    	if(ia==null) return null;
    	Vector vector = new Vector(5, 1);
    	for(int i=0; i<ia.length; i++) {
    		vector.addElement(ia[i]);
    	}
    	return vector;
    }
    
    /**
     * Reads the layout writeTo produces, in the same order: six slot matrices, a byte count of
     * (short id, boolean inUse) pairs, entries for types 0, 3 and 2, then money. Any change on
     * one side must be mirrored on the other. On IOException the fields read so far are kept.
     */
    public final static void readFrom(DataInputStream inputStream, ItemInventory inventory) {
        try {
        	for(int i=0; i<inventory.slots.length; i++) {
        		inventory.slots[i] = toVector(DataCodec.readIntMatrixFrom(inputStream));
        	}
        	// The count must stay within 0 to 127, because writeTo stores it with writeByte and
        	// this signed readByte gives it back only in that range.
        	byte len = inputStream.readByte();
        	for(int i=0; i<len; i++) {
        		short id = inputStream.readShort();
        		System.out.println("id:"+id);
        		((Equipment)getItemByType(1, id)).inUse = inputStream.readBoolean();
        	}
        	DataCodec.readEntriesFrom(inputStream, 0, inventory);
        	DataCodec.readEntriesFrom(inputStream, 3, inventory);
    		DataCodec.readEntriesFrom(inputStream, 2, inventory);
            inventory.money = inputStream.readInt();
        }catch(IOException ex) {
        	ex.printStackTrace();
        }
    }
    
    /**
     * Writes the slot matrices, then inUse for every slot-5 template in the catalog (owned or
     * not), then owned entries of types 0, 3 and 2, then money; readFrom expects exactly this
     * order.
     */
    public final static void writeTo(DataOutputStream dos, ItemInventory inventory) {
        try {
        	for(int i=0; i<inventory.slots.length; i++) {
            	DataCodec.writeIntMatrixTo(dos, toIntArrays(inventory.slots[i]));
            }
        	int[] sids = inventory.getIdsByType(5);
        	dos.writeByte(sids.length);
        	for(int i=0; i<sids.length; i++) {
        		Equipment eq = (Equipment)getItemByType(1, sids[i]);
        		dos.writeShort(eq.id);
        		dos.writeBoolean(eq.inUse);
        		System.out.println("id:"+eq.id+"isUse:"+eq.inUse);
        	}
	        DataCodec.writeEntriesTo(dos, inventory.listItems(0));
	        
	        DataCodec.writeEntriesTo(dos, inventory.listItems(3));

	        DataCodec.writeEntriesTo(dos, inventory.listItems(2));
            dos.writeInt(inventory.money);
        }catch(IOException ex) {
        	ex.printStackTrace();
        }
    }

	/**
	 * Returns 0 when the item is not owned.
	 */
	public final int getItemCount(int itemType, int id) {
		Item item = getItem(itemType, id);
		if(item == null) return 0;
		else {
			return item.count;
		}
	}
	
	/**
	 * Makes two passes over quest tasks. Tasks from getTasks(0) that are neither items-ready nor
	 * done are marked items-ready silently once every requirement is met. Tasks from getTasks(1)
	 * that are not done and not yet items-ready are marked completable, and a message is queued.
	 * Messages are shown only while Game.state is 2 and a scene exists.
	 */
	public final void checkTaskCompletion() {
		Task[] activeTask = game.quests.getTasks(0);
		Vector texts = new Vector();
		int textNum = 0;
		if(activeTask != null) {
			for(int i=0; i<activeTask.length; i++) {
				if(!game.quests.isItemsReady(activeTask[i].id)&&
						!game.quests.isDone(activeTask[i].id)) {
					if(activeTask[i].requirements==null) continue;
					int k = 0;
					// each requirement is {itemType, itemId, requiredCount}
					for(k=0; k<activeTask[i].requirements.length; k++) {
						if(getItemCount(activeTask[i].requirements[k][0], activeTask[i].requirements[k][1])
								<activeTask[i].requirements[k][2]) break;
					}
					
					// k reaches the length only when no requirement broke the loop, so an empty
					// requirement array counts as met. A requirement {0, 12, 3} with 2 owned stops
					// at k = 0.
					if(k>=activeTask[i].requirements.length) {
						game.quests.markItemsReady(activeTask[i].id);
					}
				}
			}
		}
		activeTask = game.quests.getTasks(1);
		if(activeTask != null) {
			for(int i=0; i<activeTask.length; i++) {
				if(!game.quests.isDone(activeTask[i].id)) {
					if(activeTask[i].requirements==null) continue;
					if(game.quests.isItemsReady(activeTask[i].id)) {
						continue;
					}
					int k = 0;
					for(k=0; k<activeTask[i].requirements.length; k++) {
						if(getItemCount(activeTask[i].requirements[k][0], activeTask[i].requirements[k][1])<activeTask[i].requirements[k][2]) break;
					}
					if(k>=activeTask[i].requirements.length) {
						texts.addElement("恭喜可以完成任务："+activeTask[i].name);
						game.quests.markCompletable(activeTask[i].id);
						textNum++;
					}
				}
			}
		}
		if(textNum>0) {
			// textNum equals the number of queued texts, so the array takes all of them.
			String[] ts = new String[textNum];
			for(int i=0; i<ts.length; i++) {
				ts[i] = (String)texts.elementAt(i);
			}
			switch(Game.state) {
			case 2: {
				if(game.scene!=null)
				game.scene.showMessages(ts);
			}break;
			}
		}
	}
}
