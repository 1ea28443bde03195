/*
 * Holds one character's stats, inventory, equipment and skill slots, suit counts and buffs, and
 * keeps the derived numbers in step. Most numbers live in the stats matrix. setStat either assigns
 * or adds depending on row and column, and recomputes hp, mp, attack, defense and the
 * agility-based rates from the base values. applyEquipment and removeEquipment add and subtract
 * the same amounts through setStat, update suit counts and buffs, and add or drop linked skill
 * items. Roles come from a text resource through createRole or from a stream through readRole,
 * whose layout must match writeRole.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Role
{
	/**
	 * 职业id
	 */
	public int roleId;
	
	/** 无套装 */
	public byte suitIndex = -1;
	
	/** 配套相关 */
	public int[] suitCounts = new int[6];
	
	/**用于保存角色当前的buff（debuff）效果*/
	public Vector buffs;
	
	/**用于保存角色自带的被动技能*/
	public Vector passiveEffects;

	/**角色名*/
	public String name;

	/**常规属性的值，二维数组，第一维表示属性归属;  第二维表示属性类别：0--当前基础属性值；1--附加属性值；2--当前值；3--最大值；4--附加属性对应的最大值增幅；5--其他*/
	private int[][] stats;

	/**数组值保存角色物品栏的物品*/
	public Item[] items;
	
	/**保存装备技能物品的id*/
	public int[] equipIds = new int[5];

	/**保存装备栏的装备*/
	public Equipment[] equipment = new Equipment[5];

	/**角色技能，2个槽 */
	public Equipment[] skills = new Equipment[2];

	/**
	 * Temporary additions to attack, defense, dodge and crit. The getters add them in and
	 * resetCounters zeroes them, and writeRole does not save them.
	 */
	public int attackBonus;
	public int defenseBonus;
	public int dodgeBonus;
	public int critBonus; 
	
	public final void resetCounters(){
		this.critBonus = 0;
		this.dodgeBonus = 0;
		this.defenseBonus = 0;
		this.attackBonus = 0;
	}
	/**
	 * 满血满蓝（补充hp、mp）
	 */
	public final void refreshStats()
	{
		// Adding the full maximum relies on addHp and addMp clamping, so this refills from any
		// value, including 0 on a new role.
		this.addHp(this.getMaxHp());
		this.addMp(this.getMaxMp());
	}
	
	/**
	 * 技能的前置技能、等级要求
	 * 
	 * @param skillId
	 * @return
	 */
	public static final int[][] getSkillRequirements(int skillId){
		// The first row lists skill ids that must be learned (durability above 0), and the
		// second row the minimum level. Null means the skill has no requirement.
		switch(skillId){
		case 2:
            return new int[][]{{},{10}};
		case 3:
            return new int[][]{{31,32},{30}};
		case 4:
            return new int[][]{{},{20}};
		case 5:
            return new int[][]{{33,34},{50}};
		case 6:
            return new int[][]{{36},{30}};
		case 7:
            return new int[][]{{37},{10}};
		case 9:
            return new int[][]{{36},{20}};
		case 10:
            return new int[][]{{35,38},{50}};
		case 12:
            return new int[][]{{39},{20}};
		case 13:
            return new int[][]{{},{10}};
		case 14:
            return new int[][]{{41},{30}};
		case 15:
            return new int[][]{{40,42},{50}};
		}
		return null;
	}

	/**
	 * 判断是否可学习指定的技能（是否具备前置技能和等级要求）
	 * 
	 * @param skillId
	 * @return 
	 */
	public final boolean canLearnSkill(int skillId) {
		// Example: skill 3 needs skills 31 and 32 learned and level 30 or more.
		int[][] requirements = getSkillRequirements(skillId);
		if( requirements == null ) 
			return true;
		
		// Row 0 is checked against item durability and row 1 against level. Skills 2, 4 and 13
		// have an empty row 0, so only the level counts for them.
		for( int i=0; i<requirements.length; i++ ) {
			for( int j=0; j<requirements[i].length; j++ ) {
				if( i==0 ) {
					if( this.getItemDurability( requirements[i][j] ) <= 0 )
						return false;
				} else {
					if( this.getLevel() < requirements[i][j] )
						return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * 计算当前所装备的装备总重量
	 * 
	 * @return
	 */
	public final int getEquipWeightSum()
	{
		// Empty slots add nothing, so a role with no equipment gives 0.
		int n = 0;
		if( this.equipment != null ) {
			for( int i=0; i<this.equipment.length; i++ ) {
				if( this.equipment[i] != null ) {
					n += this.equipment[i].weight;
				}
			}
		}
		return n;
	}
	
	/**
	 * 计算当前所装备的装备价值总量
	 * 
	 * @return
	 */
	public final int getEquipValueSum()
	{
		int n = 0;
		if( this.equipment != null ) {
			for( int i=0; i<this.equipment.length; i++ ) {
				if( this.equipment[i] != null ) {
					n += this.equipment[i].value;
				}
			}
		}
		return n;
	}

	/**
	 * 增加hp
	 * @param v
	 */
	public final void addHp(int v){
		// The lower clamp runs after the upper one, so damage larger than current hp leaves 0.
		// With a maximum of 110 and 100 current, adding 50 gives 110.
		stats[1][2] += v;
		if( stats[1][2] > this.getMaxHp() )
			stats[1][2] = this.getMaxHp();
		if( stats[1][2] < 0 )
			stats[1][2] = 0;
	}
	
	public final void addMp(int v)
	{
		// Same clamping as addHp, against the mp maximum of row 2, columns 3 plus 4.
		stats[2][2] += v;
		if( stats[2][2] > this.getMaxMp() )
			stats[2][2] = this.getMaxMp();
		if( stats[2][2] < 0 )
			stats[2][2] = 0;
	}
	
	public final int getStat(int index, int subIndex)
	{
		return stats[index][subIndex];
	}
	
	public final void setStat(int index, int subIndex, int value)
	{
		// Whether a value is assigned or added depends on the cell. Rows 1 and 2 add in columns 1
		// and 4, rows 3 and 4 add in columns 1 and 3, and row 5 adds in columns 1, 3, 5 and 7; the
		// other cells are assigned. Bonus callers therefore pass signed deltas, which is how
		// removeEquipment undoes applyEquipment.
		switch( index ) {
		case 0:
			stats[index][subIndex] = value;
			break;
		case 1:
			switch( subIndex ) {
			case 0:
				// A zero value is ignored, so base and maximum stay as they were. Otherwise the
				// maximum in column 3 is recomputed from the base alone: constitution 10 gives
				// 110, before column 4's equipment increase.
				if( value != 0 ) {
					stats[index][subIndex] = value;
					stats[index][subIndex + 3] = calcMaxHp(stats[index][subIndex]);
					updateCombatStats();
				}
				break;
			case 2:
				stats[index][subIndex] = value;
				break;
			case 1:
			case 4:
				stats[index][subIndex] += value;
				break;
			case 3:
				stats[index][subIndex] = value;
				break;
			}
			break;
		case 2:
			switch( subIndex ) {
			case 0:
				// Same as row 1 with the mp factor: spirit 10 gives a maximum of 130.
				if( value != 0 ) {
					stats[index][subIndex] = value;
					stats[index][subIndex + 3] = calcMaxMp(stats[index][subIndex]);
					updateCombatStats();
				}
				break;
			case 2:
				stats[index][subIndex] = value;
				break;
			case 1:
			case 4:
				stats[index][subIndex] += value;
				break;
			case 3:
				stats[index][subIndex] = value;
				break;
			}
			break;
		case 3:
			switch( subIndex ) {
			case 0:
				stats[index][0] = value;
				// Attack is outer power * 4 + base aptitude, because calcAttack ignores its
				// third argument. Outer power 10 and aptitude 5 give 45.
				stats[index][2] = calcAttack(stats[index][subIndex], stats[4][0], stats[5][1]);
				// Hit and dodge use base outer power, so they are recomputed after it changes.
				updateCombatStats();
				break;
			case 1:
			case 3:
				stats[index][subIndex] += value;
				break;
			case 2:
				stats[index][subIndex] = value;
				break;
			}
			break;
		case 4:
			switch( subIndex ) {
			case 0:
				stats[index][0] = value;
				// Defense is aptitude * 4. Attack is recomputed because it includes base aptitude:
				// aptitude 5 with outer power 10 gives defense 20 and attack 45.
				stats[index][2] = calcDefense(stats[index][subIndex]);
				stats[3][2] = calcAttack(stats[3][0], stats[4][0], stats[5][0]);
				updateCombatStats();
				break;
			case 1:
			case 3:
				stats[index][subIndex] += value;
				break;
			case 2:
				stats[index][subIndex] = value;
				break;
			}
			break;
		case 5:
			switch( subIndex ) {
			case 0:
				stats[index][0] = value;
				// Column 6 mirrors base agility, and getCritSum adds it to column 7.
				stats[index][6] = value;
				updateCombatStats();
				break;
			case 1:
				stats[index][1] += value;
				// Column 7 takes the bonus agility as well as the penetration added through column
				// 7 directly. updateSecondaryStats then recomputes the bonus rates.
				stats[index][7] += value;
				updateSecondaryStats();
				break;
			case 3:
			case 5:
			case 7:
				stats[index][subIndex] += value;
				break;
			case 6:
				stats[index][subIndex] = value;
				break;
			// Columns 2 and 4 are results of updateCombatStats, so a direct write to them has no
			// effect.
			case 2:
			case 4:
				
				break;
			}
			break;
		}
	}

	/**
	 * Works only from each row's base column 0, with integer division. Column 2 is (agility*2 +
	 * outer power + spirit)/20 and column 4 is agility*3/20, so agility 20, outer power 10 and
	 * spirit 30 give 4 and 3.
	 */
	private final void updateCombatStats()
	{
		stats[5][2] = calcHitRate(stats[5][0], stats[3][0], stats[4][0], stats[2][0]);
		stats[5][4] = calcDodgeRate(stats[5][0], stats[4][0], stats[1][0]);
		stats[5][6] = stats[5][0];
	}

	/**
	 * The same formulas over the bonus columns 1 write columns 3 and 5, which getCrit and getDodge
	 * add to the base results.
	 */
	private final void updateSecondaryStats()
	{
		stats[5][3] = calcHitRate(stats[5][1], stats[3][1], stats[4][1], stats[2][1]);
		stats[5][5] = calcDodgeRate(stats[5][1], stats[4][1], stats[1][1]);
	}
	
	/**
	 * 将stats中的值1、值2及角色名从字符串中取得
	 * 
	 * @param datas
	 */
	public final void loadFromFields(String[] datas)
	{
		// datas:
		// 1:等级   2：升级所需经验   3：名字
		// 4:根骨   5：灵力 6：外功   7：资质  8：敏捷
		if( datas != null ) {
			// Only the first load sets level, exp needed and name. A reload keeps them and
			// gives back every point earned: four a level above 1 plus slot 4. For example, level
			// 5 with slot 4 at 0 gives 16.
			if( stats == null ){
				// Eight columns are needed because row 5 uses columns 6 and 7.
				stats = new int[6][8];
				//0:等级    
				this.setStat(0, 0, Integer.parseInt(datas[1]));
				//升级所需经验
				this.setStat(0, 2, Integer.parseInt(datas[2]));
				//名字
				this.name = datas[3];
			}
			else{
				//默认已存在角色需要释放或重置属性点数
				this.setStat( 0, 3, (this.getStat( 0, 0 ) - 1) * 4 + this.getStat( 0, 4 ) );
			}
			//1:根骨
			this.setStat( 1, 0, Integer.parseInt(datas[4]));
			//2:灵力
			this.setStat( 2, 0, Integer.parseInt(datas[5]));
			//5:敏捷
			this.setStat( 5, 0, Integer.parseInt(datas[8]));
			//3:外功
			this.setStat( 3, 0, Integer.parseInt(datas[6]));
			//4:资质
			this.setStat( 4, 0, Integer.parseInt(datas[7]));
		}
		// Aptitude was set after outer power, and row 4's branch recomputes attack, so the attack
		// logged here uses the new values of both.
		Game2.log("等级:" + this.getLevel());
		Game2.log("名字：" + this.name);
		Game2.log("EXP:" + this.getExpToNext());
		Game2.log("根骨:" + this.getConstitution());
		Game2.log("HP:" + this.getMaxHp());
		Game2.log("灵力:" + this.getSpirit());
		Game2.log("MP:" + this.getMaxMp());
		Game2.log("外功:" + this.getOuterPower());
		Game2.log("攻击:" + this.getAttack());
		Game2.log("资质:" + this.getAptitude());
		Game2.log("防御:" + this.getDefense());
		Game2.log("敏捷:" + this.getAgility());
		Game2.log("暴击:" + this.getCrit());
		Game2.log("闪避:" + this.getDodge());
	}

	public final int getExpToNext()
	{
		return stats[0][2];
	}

	public final int getCritSum()
	{
		// Column 6 holds base agility; column 7 holds bonus agility plus penetration.
		return stats[5][6] + stats[5][7];
	}

	/**
	 * 取得当前经验
	 */
	public final int getCurrentExp() {
		return stats[0][1];
	}

	/**
	 * 取得体质
	 * 
	 * @return
	 */
	public final int getConstitution(){
		// Each attribute getter returns base column 0 plus equipment column 1.
		return stats[1][0] + stats[1][1];
	}
	
	/**
	 * 取得灵力
	 * 
	 * @return
	 */
	public final int getSpirit(){
		return stats[2][0] + stats[2][1];
	}
	
	/**
	 * 外功
	 * 
	 * @return
	 */
	public final int getOuterPower()
	{
		return stats[3][0] + stats[3][1];
	}

	/**
	 * 资质
	 * 
	 * @return
	 */
	public final int getAptitude(){
		return stats[4][0] + stats[4][1];
	}
	
	/**
	 * 敏捷
	 * 
	 * @return
	 */
	public final int getAgility()
	{
		return stats[5][0] + stats[5][1];
	}
	
	/**
	 * 增加当前级别的经验，若已超过最大值则不继续增加。<br>
	 * 
	 * 规则：<br>
	 * 如果当前等级为最高级，则其累积经验值最高只能等于升级所需经验值，而不能超过之；<br>
	 * 
	 * @param addExp 经验点数
	 * @return true：已升级，false：未升级
	 */
	public final boolean addExp(int addExp){
		// At the level equal to Game2.lives, exp stops at the amount needed and no level is
		// gained. With 500 needed and 450 held, adding 100 leaves 500 and returns false.
		if( stats[0][0] == Game2.lives ) {			
			stats[0][1] += addExp;
			if( stats[0][1] >= stats[0][2] ) {
				stats[0][1] = stats[0][2];
				return false;
			}
		} else {
			stats[0][1] += addExp;
			if( stats[0][1] >= stats[0][2] ) {
				// levelUp carries the surplus over and may level again. True is returned once,
				// however many levels are gained.
				this.levelUp();
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * 升级，在满足升级所需经验的基础上，更新以下各个参数：<br>
	 * 1.等级+1；<br>
	 * 2.当前经验减去升级所需经验的值，为升到下一级后的剩余经验；<br>
	 * 3.重算升后所需经验；<br>
	 * 4.累加可分配的属性点数；<br>
	 * 5.补满血、法力；<br>
	 *
	 */
	private final void levelUp() {
		//1
		stats[0][0] ++;
		//2
		stats[0][1] = stats[0][1] - stats[0][2];
		//3
		stats[0][2] = calcExpNeeded(stats[0][0]);
		//4
		stats[0][3] += 4;
		//累加技能点总数
		stats[0][5] ++;
		refreshStats();
		// Calling addExp with 0 repeats the level check on the carried-over exp. At level 1 with
		// 120 needed, gaining 400 reaches level 2 with 280 left and a need of 140, so this call
		// raises it to level 3 with 140 left and a need of 240.
		this.addExp(0);
	}
	
	/**
	 * 取得属性点数
	 * 
	 * @return
	 */
	public final int getAttributePoints(){
		return stats[0][3];
	}
	
	
	/**
	 * 指定属性点数
	 * 
	 * @param value
	 */
	public final void setAttributePoints(int value){
		stats[0][3] = value;
	}
	
	
	/**
	 * 将物品栏所有物品的耐久度重置为1
	 */
	public final void resetItemDurability(){
		if( items == null )
			return;
		
		Item item;
		for( int i=0; i<items.length; i++ ) {
			item = items[i];
			item.durability = 1;
		}
		// With level 12 and stats[0][6] at 3, the total becomes 15.
		stats[0][5] = this.getStat(0, 0) + stats[0][6];//技能点总数重置为当前等级加stats[0][6]
	}
	
	/**
	 * 取得等级
	 * 
	 * @return
	 */
	public final int getLevel(){
		return stats[0][0];
	}
	
	/**
	 * 取得当前hp
	 * 
	 * @return
	 */
	public final int getCurrentHp()
	{
		return stats[1][2];
	}

	/**
	 * 取得最大Hp
	 * 
	 * @return
	 */
	public final int getMaxHp(){
		return stats[1][3] + stats[1][4];
	}
	
	/**
	 * 取得最大Mp
	 * 
	 * @return
	 */
	public final int getMaxMp(){
		return stats[2][3] + stats[2][4];
	}
	
	/**
	 * 取得当前mp
	 * 
	 * @return
	 */
	public final int getCurrentMp(){
		return stats[2][2];
	}
	
	/**
	 * 取得攻击力
	 * 
	 * @return
	 */
	public final int getAttack(){
		// Attack, defense, dodge and crit each sum a column derived from base values, an equipment
		// column and a temporary bonus field.
		return stats[3][2] + stats[3][3] + this.attackBonus;
	}
	
	/**
	 * 防御力
	 * 
	 * @return
	 */
	public final int getDefense(){
		return stats[4][2] + stats[4][3] + this.defenseBonus;
	}
	
	/**
	 * 获取闪避值（当前值+最大值偏移）
	 * 
	 * @return
	 */
	public final int getDodge(){
		return stats[5][4] + stats[5][5] + this.dodgeBonus;
	}
	
	/**
	 * 计算比例：x/(x+3)*100，其中 x = (灵力*2 + 资质)/3 * 0.01
	 * 
	 * @return
	 */
	public final int getDamageRate(){
		// The sum is divided by 3 as integers before the 0.01 scaling. Spirit 100 and aptitude 100
		// give 300/3 = 100 and x = 1, so the result is 1/(1+3)*100 = 25.
		int r = FixedMath.toInt(FixedMath.mul(FixedMath.div(FixedMath.mul(FixedMath.fromInt((this.getSpirit() * 2 + this.getAptitude()) / 3), FixedMath.parse("0.01")), FixedMath.mul(FixedMath.fromInt((this.getSpirit() * 2 + this.getAptitude()) / 3), FixedMath.parse("0.01")) + FixedMath.fromInt(3)), FixedMath.fromInt(100)));
		return r;
	}
	
	/**
	 * 暴击
	 * 
	 * @return
	 */
	public final int getCrit(){
		return stats[5][2] + stats[5][3] + this.critBonus;
	}
	
	/**
	 * 设置欲更换的装备，返回需要替换的旧装备（可能无旧装备，即返回null）。
	 * 
	 * @param newEquipment 欲更换的新装备
	 * @param equipmentIndex 欲更换的装备栏索引
	 * @return
	 */
	public final Equipment equipItem(Equipment newEquipment, int equipmentIndex){
		// Only swaps the slot. Stat effects of the old and new pieces come from removeEquipment
		// and applyEquipment.
		Equipment old;
		if( equipment[equipmentIndex] == null ) {
			equipment[equipmentIndex] = newEquipment;
			return null;
		}
		old = equipment[equipmentIndex];
		equipment[equipmentIndex] = newEquipment;
		return old;
	}
	
	/**
	 * Same swap for the two skill slots.
	 */
	public final Equipment equipSkill(Equipment skill, int index){
		Equipment old;
		if( skills[index] == null ) {
			skills[index] = skill;
			return null;
		}
		old = skills[index];
		skills[index] = skill;
		return old;
	}
	
	public final void addItem(Item item)
	{
		if( item == null )
			return;
		
		if( items == null ) {
			items = new Item[1];
			items[0] = item;
			return;
		}
		
		// Grows the array by one and copies the old entries, keeping the new item last.
		Item[] old = items;
		items = new Item[old.length + 1];
		System.arraycopy(old, 0, items, 0, old.length);
		
		items[items.length - 1] = item;
	}
	
	public final void removeItem(int typeId)
	{
		if( items == null )
			return;
		
		boolean found = false;
		// Only the first entry with a matching id is cleared.
		for( int i=0; i<items.length; i++ ) {
			if( items[i].id == typeId ) {
				found = true;
				items[i] = null;
				break;
			}
		}
		if( !found )
			return;

		// 移除后及时整理数组内容，null值往后放
		int nullIndex;
		// One forward pass walks the null to the end. [A, null, B, C] becomes [A, B, null, C] at
		// index 1 and then [A, B, C, null] at index 2, and the shrink below cuts the last slot
		// off.
		for( int i=0; i<items.length-1; i++ ) {
			if( items[i] == null ) {
				nullIndex = i;
				items[nullIndex] = items[nullIndex + 1];
				items[nullIndex + 1] = null;
			}
		}
		
		// 缩短数组
		Item[] old = items;
		// A one-item array shrinks to an empty array, not to null.
		items = new Item[old.length - 1];
		System.arraycopy(old, 0, items, 0, old.length - 1);

	}
	
	/**
	 * 根据指定的装备槽，替换或设置指定的被动装备技能，同时自动替换或添加该技能所对应的物品到物品栏。
	 * 
	 * @param typeId 替换/添加的物品类型参数（装备类型id）。
	 * @param equipIndex 替换或设置的装备栏索引。
	 */
	public final void equipItemSlot(int typeId, int equipIndex){
		Item item = ItemInventory.findSkill(typeId).withGrade(0);
		if( item != null ) {
			// An empty slot (id 0) adds the skill item to the inventory. An occupied slot instead
			// replaces each inventory entry whose id equals typeId with the grade-0 item found
			// through the new item's linkedId. Either way the slot then records typeId.
			if( this.equipIds[equipIndex] == 0 ) {
				this.addItem(item);
			} else {
				Item oldItem = ItemInventory.findSkill(item.linkedId).withGrade(0);
				for( int i=0; i<this.items.length; i++ ) {
					if( typeId == items[i].id ) {
						items[i] = oldItem;
					}
				}
			}
			this.equipIds[equipIndex] = typeId;
		}
	}
	
	/**
	 * 获取指定typeId的物品的耐久度值
	 * 
	 * @param typeId 指定的物品类型id
	 * @return 如果未找到指定物品，则返回0值，否则返回该物品的耐久度
	 */
	public final int getItemDurability(int typeId){
		// A missing item reports 0, which canLearnSkill treats as not learned.
		if( this.items != null ) {
			for( int i=0; i<this.items.length; i++ ) {
				if( items[i].id == typeId ) {
					return items[i].durability;
				}
			}
		}
		return 0;
	}
	
	/**
	 * This returns null when there are no items and throws for an index past the end.
	 */
	public final Item getItem(int index)
	{
		if( items == null )
			return null;
		
		if( index < this.items.length )
			return items[index];
		
		throw new ArrayIndexOutOfBoundsException(index);
	}
	
	public final Item findItem(int typeId)
	{
		if( items == null )
			return null;
		
		for( int i=0; i<items.length; i++ ) {
			if( items[i].id == typeId ) {
				return items[i];
			}
		}
		return null;
	}

	/**
	 * Each equipment value goes into a bonus column, and derived stats get both the piece's own
	 * number and what its attributes produce. Outer power 5, aptitude 2 and attack 10 add 10 + 5*4
	 * + 2 = 32 to the attack bonus, and aptitude 2 adds 8 to defense. removeEquipment subtracts
	 * the same amounts, so the two must stay in step.
	 */
	public final void applyEquipment(Equipment equipment){
		//配套
		this.updateSuitCount(true, equipment.suitId);
		//根骨
		this.setStat(1, 1, equipment.constitution);
		//灵力
		this.setStat(2, 1, equipment.spirit);
		//外功
		this.setStat(3, 1, equipment.outerPower);
		//资质
		this.setStat(4, 1, equipment.aptitude);
		//防御
		this.setStat(4, 3, equipment.defense + this.calcDefense(equipment.aptitude));
		//攻击
		this.setStat(3, 3, equipment.attack + this.calcAttack(equipment.outerPower, equipment.aptitude, equipment.penetration));
		//最大HP
		this.setStat(1, 4, equipment.maxHp + this.calcMaxHp(equipment.constitution));
		//最大MP
		this.setStat(2, 4, equipment.maxMp + this.calcMaxMp(equipment.spirit));
		//敏捷
		this.setStat(5, 1, equipment.agility);
		//穿透
		this.setStat(5, 7, equipment.penetration);
		
		//判断是否属性增益类被动技能，若是，则更新相关buffs的信息；否则为主动技能，直接替换到技能栏的对应位置中
		if( equipment.slotType != 5 ) {
			// updateSuitCount already ran, so a fifth suit piece is counted when updateBuff
			// decides whether to double the value.
			this.updateBuff(equipment.effectId, equipment.effectValue, equipment.suitId);
		} else {
			// Skill kind 0 records the effect id as a one-element row in passiveEffects. Any other
			// kind adds the grade-0 skill item for effectId to the inventory.
			if( equipment.skillKind == 0 ) {
				if(this.passiveEffects == null){
					this.passiveEffects = new Vector(1,1);
				}
				this.passiveEffects.addElement(new int[]{
						equipment.effectId
				});
			} else {
				this.addItem(ItemInventory.findSkill(equipment.effectId).withGrade(0));
			}
		}
	}

	/**
	 * 更新配套计数，满5件时记录当前套装并触发套装成效，脱掉一件时移除套装成效。
	 * 
	 * @param isEquip true-装备一件对应配套型装备时的处理；false-脱掉一件对应配套型装备时的处理
	 * @param suitId 操作相关的套装ID。当suitId为负值（如-1）时，即不涉及配套效果
	 */
	private final void updateSuitCount(boolean isEquip, byte suitId)
	{
		// A negative suitId skips all suit handling. Removing any piece of a suit runs
		// onSuitRemoved and resets suitIndex to -1, whatever the count was.
		if( suitId >= 0 ) {
			if( isEquip ) {
				suitCounts[suitId]++;
			}
			else {
				suitCounts[suitId]--;
				onSuitRemoved( suitId );
				this.suitIndex = -1;
			}
			
			// Counts are capped at 5. Reaching 5 on equip records suitIndex and runs
			// onSuitChanged, and equipping another piece at 5 runs it again.
			if( suitCounts[suitId] >= 5 ) {
				suitCounts[suitId] = 5; // 最大不超过5件
				
				this.suitIndex = suitId;  // 记录当前的套装编号
				System.out.println("suitindex:" + suitId );

				onSuitChanged( suitId );
			}
			if( suitCounts[suitId] < 0 ) {
				suitCounts[suitId] = 0;
			}
		}
	}
	
	/**
	 * 更新buff数组相关信息，仅用于保存增减属性效果的装备信息。
	 * 
	 * @param buffIndex buff的id
	 * @param buffValue buff数值，更新到buff数组的值。
	 * @param suitId 配套id
	 */
	private final void updateBuff(int buffIndex, int buffValue, byte suitId){
		// Ids of 0 or less carry no buff.
		if( buffIndex <= 0 ) {
			return;
		}
		
		int[] buff;
		// Each buff row is {id, summed value, piece count}.
		if( this.buffs == null ) {
			this.buffs = new Vector(1, 1);
			buff = new int[3];
			buff[0] = buffIndex;
			buff[1] = buffValue;
			buff[2] = 1;
			this.buffs.addElement(buff);
			return;
		}
		
		boolean found = false;
		int index;
		for( int i=0; i<this.buffs.size(); i++ ) {
			buff = (int[]) this.buffs.elementAt(i);
			index = buff[0];
			// With count 4 and value 40, equipping +10 gives 50 and count 5, then 100 if the suit
			// has 5 pieces. Removing -10 later halves 100 to 50 first, leaving 40 and count 4. The
			// sign of buffValue tells equipping from removal.
			if( buffIndex == index ) {
				// 已有相同id的buff，累加数值，计数加1
				
				if(buff[2] >= 5)  // 已为双倍值，先还原
					buff[1] /= 2;
				
				buff[1] += buffValue;// 累加属性
				
				if( buffValue > 0 ) {  // 装备时
					buff[2]++; // 计数加1
					if( suitId >= 0 && this.suitCounts[suitId] >= 5 ) // 需达到5件才有双倍
						buff[1] *= 2; // 双倍
				} else { // 脱掉装备时
					buff[2]--; // 计数减1
					// The loop breaks right after the removal, so removing inside the loop skips
					// nothing.
					if( buff[2] <= 0 ) // 移除该buff
						this.buffs.removeElement(buff);
				}
			
				found = true;
				break;
			}
		}
		
		// 未找到相同id的buff，则新建
		if( !found ) {
			// A new id starts a row with count 1.
			buff = new int[3];
			buff[0] = buffIndex;
			buff[1] = buffValue;
			buff[2] = 1;
			this.buffs.addElement(buff);
		}
	}
	
	/**
	 * 根据指定的装备，将其已添加到角色属性上的（含叠加在基础值中的附加值）效果值减去
	 * 
	 * @param equipment
	 */
	public final void removeEquipment(Equipment equipment){
		// updateSuitCount runs first, so onSuitRemoved and the suitIndex reset happen before this
		// piece's buff is reduced.
		this.updateSuitCount(false, equipment.suitId);
		//根骨
		this.setStat(1, 1, -equipment.constitution);
		//灵力
		this.setStat(2, 1, -equipment.spirit);
		//外功
		this.setStat(3, 1, -equipment.outerPower);
		//资质
		this.setStat(4, 1, -equipment.aptitude);
		//防御
		this.setStat(4, 3, -(equipment.defense + this.calcDefense(equipment.aptitude)));
		//攻击
		this.setStat(3, 3, -(equipment.attack + this.calcAttack(equipment.outerPower, equipment.aptitude, equipment.penetration)));
		//最大HP
		this.setStat(1, 4, -(equipment.maxHp + this.calcMaxHp(equipment.constitution)));
		//最大MP
		this.setStat(2, 4, -(equipment.maxMp + this.calcMaxMp(equipment.spirit)));
		//敏捷
		this.setStat(5, 1, -equipment.agility);
		//穿透
		this.setStat(5, 7, -equipment.penetration);
		
		//判断是否属性类被动技能，若是，则更新叠加相关buffs的信息；否则为主动技能，移除技能栏的对应位置
		if( equipment.slotType != 5 ) {
			// The negated effect value makes updateBuff take its removal path.
			this.updateBuff(equipment.effectId, -equipment.effectValue, equipment.suitId);
		} else {
			if( equipment.skillKind == 0 ) {
				if(this.passiveEffects == null)
					return;
				// A single passive row is cleared without checking its id. Otherwise the first row
				// with this effectId is removed.
				if(this.passiveEffects.size() == 1){
					this.passiveEffects.removeAllElements();
					return;
				}
				int[] buff;
				for( int i=0; i<this.passiveEffects.size(); i++ ) {
					buff = (int[]) this.passiveEffects.elementAt(i);
					if(equipment.effectId == buff[0]){
						this.passiveEffects.removeElement(buff);
						return;
					}
				}
			} else {
				// Active skills drop the first inventory item with the effect id.
				removeItem(equipment.effectId);
			}
		}
	}

	/**
	  * 闪避率：x*3/20<br/>
	  * 
	  * @param agilityCurrent 当前敏捷属性值
	  * @param defendCurrent 当前防御属性值
	  * @param bodyCurrent 当前体力属性值
	  * @return 百分比值
	  */
	public static final int calcDodgeRate(int agilityCurrent, int defendCurrent, int bodyCurrent){
		// Only agility is used: agility 40 gives 40*3/20 = 6, with integer division.
		int v = (agilityCurrent * 3 / 20);
		return v;
	}
	
	/**
	  * 命中率：(敏捷*2 + 攻击 + 灵力)/20<br/>
	  * 
	  * @param agilityCurrent 当前敏捷属性值
	  * @param attackCurrent 当前攻击属性值
	  * @param defendCurrent 当前防御属性值
	  * @param spiritCurrent 当前灵力属性值
	  * @return 百分比值
	  */
	public static final int calcHitRate(int agilityCurrent, int attackCurrent, int defendCurrent, int spiritCurrent){
		
		// The defense argument is not part of the sum. Agility 15, attack 10 and spirit 20 give
		// (30+10+20)/20 = 3.
		int v = (agilityCurrent * 2 + attackCurrent + spiritCurrent) / 20;
		return v;
	}
	
	/**
	 * 结果 = 参数*11
	 * 
	 * @param constitution 根骨值
	 */
	public static final int calcMaxHp(int constitution){
		return constitution * 11;
	}
	
	/**
	 * 结果 = 参数*13
	 * 
	 * @param spirit 灵力值
	 */
	public static final int calcMaxMp(int spirit){
		return spirit * 13;
	}
	
	/**
	 * 攻击值 = 外功*4+资质
	 * 
	 * @param outerPower 外功值
	 * @return
	 */
	public static final int calcAttack(int outerPower, int aptitude, int agility){
		return outerPower * 4 + aptitude;
	}
	
	/**
	 * 结果 = 参数*4
	 * 
	 * @param aptitude 资质值
	 * @return
	 */
	public static final int calcDefense(int aptitude){
		return aptitude * 4;
	}
	
	/**
	 * 根据当前等级进行升级所需经验计算<br>
	 * 
	 * 规则：经验点数 = 20*等级*等级 + 60;
	 * 
	 * @param level 当前值
	 * @return 经验点数
	 */
	public static final int calcExpNeeded(int level){
		// Level 5 needs 5*5*20 + 60 = 560.
		return level * level * 20 + 60;
	}

	// ***************** 静态方法 **************************
	public static final Role createRole(int roleType){
		final String[] datas = loadRoleData(roleType);
		
		Role r = null;
		
		// An unknown role type returns null. A new role gets attribute points set to 0 and hp and
		// mp filled, since both start at 0.
		if( datas != null ) {
			r = new Role();
			r.loadFromFields(datas);
			r.roleId = roleType;
			r.setAttributePoints(0);
			r.refreshStats();
		}
		return r;
	}
	
	private static final String[] loadRoleData(int roleType )
	{
		final ResourceLookup roles = ResourceLoader.load("/res/data/role.txt");
		final int roleCount = roles.findIndex("count"); //角色数量
		String[] fields = null;

		// Records are keyed by their index as text, 0 to count-1, and field 0 of each is the role
		// id. A match returns at once; the resource is cleared and gc requested only after a full
		// miss.
		for( int i=0; i<roleCount; i++ ) {
			fields = roles.loadLines(Integer.toString(i));
			int type = Integer.parseInt(fields[0]); //角色id
			if( type == roleType ) {
				return fields;
			}
		}
		
		roles.clear();
		Runtime.getRuntime().gc();
		fields = null;
		return null;
	}

	/**
	 * 创建一个拥有指定物品的角色。<br>
	 * 
	 * @param roleType 角色类型
	 * @param name 角色姓名
	 * @param level 角色等级
	 * @param items 物品id数组
	 * @return 
	 */
	public static final Role createRoleWithItems(int roleType, String name, int level, int[] items){
		Role r = new Role();
		// Only id, name, level and items are set, so every other stat stays 0, including max hp
		// and mp. Items come from findSkill without withGrade.
		r.stats = new int[6][8];
		r.roleId = roleType;
		r.name = name;
		r.setStat(0, 0, level);
		
		if( items != null ) {
			r.items = new Item[items.length];
			for( int i=0; i<items.length; i++ ) {
				r.items[i] = ItemInventory.findSkill(items[i]);
			}
		}
		
		return r;
	}
	
	public static final void reloadRole(Role role){
		final String[] datas = loadRoleData(role.roleId);
		// An unknown id changes nothing. Otherwise loadFromFields keeps level, exp and name and
		// resets base attributes from the data.
		if( datas != null ) {
			role.loadFromFields(datas);
		}
	}
	
	/**
	 * 将buffs转为二维数组
	 * 
	 * @return
	 */
	private final int[][] getBuffArray(){
		if( buffs == null )
			return null;
		
		// The rows are the same int arrays held in buffs, so writing through the result changes
		// the buffs.
		int[][] a = new int[buffs.size()][];
		for( int i=0; i<buffs.size(); i++ ) { 
			a[i] = (int[]) buffs.elementAt(i);
		}
		return a;
	}
	
	private final void setBuffs(int[][] a)
	{
		if(this.buffs != null){
			this.buffs.removeAllElements();
		}
		// Always leaves a non-null Vector, empty when a is null, and stores the rows as given.
		this.buffs = new Vector(1,1);
		if( a != null ) { 
			for( int i=0; i<a.length; i++ ) {
				buffs.addElement(a[i]);
			}
		}
	}
	
	/**
	 * The read order must match writeRole field for field. A read error is passed on to the
	 * caller; any other exception is printed and swallowed, so the role can be left partly
	 * loaded.
	 */
	public static final void readRole(DataInputStream input, Role role) throws IOException
	{
		try {
			role.roleId = input.readShort();
			role.name = input.readUTF();
			role.stats = DataCodec.readIntMatrixFrom(input);
			role.setBuffs(DataCodec.readIntMatrixFrom(input));
			
			int itemCount = input.readShort();
			Item item;
			// A count of 0 leaves role.items as it was. Each saved durability is passed to
			// withGrade on the catalog item.
			if( itemCount > 0 ) {
				role.items = new Item[itemCount];
				for( int i=0; i<itemCount; i++ ) {
					item = ItemInventory.findSkill(input.readShort());
					item = item.withGrade(input.readInt());
					role.items[i] = item;
				}
			}
			
			role.equipIds = DataCodec.readIntArrayFrom( input );
			int[] codes;
			Equipment equipItem;
			// One array is read per equipment slot, and a null array leaves that slot as it was.
			for( int i=0; i<role.equipment.length; i++ ) {
				codes = DataCodec.readIntArrayFrom(input);
				if( codes != null ) {
					equipItem = (Equipment) ItemInventory.getItemByType(1, codes[0]);
					// The codes are id, quality and the three affixes, in the order writeRole
					// stores them.
					equipItem = equipItem.copyWithAffixes(codes[1], codes[2], codes[3], codes[4]);
					role.equipment[i] = equipItem;
				}
			}
			
			// Skills store only the id, so they come back as catalog items without affixes.
			for( int i=0; i<role.skills.length; i++ ) {
				codes = DataCodec.readIntArrayFrom(input);
				if( codes != null ) {
					equipItem = (Equipment) ItemInventory.getItemByType(1, codes[0]);
					role.skills[i] = equipItem;
				}
			}
			
			// read 2 extra data
			role.suitCounts = DataCodec.readIntArrayFrom(input);
			// Undoes writeRole's +10 offset: a stored 9 gives -1.
			role.suitIndex = (byte)(input.readByte() - 10);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static final void writeRole(DataOutputStream output, Role role) throws IOException
	{
		try {
			output.writeShort(role.roleId);
			output.writeUTF(role.name);
			DataCodec.writeIntMatrixTo( output, role.stats );
			DataCodec.writeIntMatrixTo( output, role.getBuffArray() );
			Item item;
			if( role.items != null ) {
				// The count is a short, then each item writes its id as a short and its durability
				// as an int.
				output.writeShort(role.items.length);
				for( int i=0; i<role.items.length; i++ ) {
					item = role.items[i];
					output.writeShort(item.id);
					output.writeInt(item.durability);
				}
			} else {
				output.writeShort(0);
			}
			
			DataCodec.writeIntArrayTo( output, role.equipIds );
			
			Equipment equipItem;
			for( int i=0; i<role.equipment.length; i++ ) {
				equipItem = role.equipment[i];
				if( equipItem != null ) {
					DataCodec.writeIntArrayTo( output, new int[] { equipItem.id, equipItem.quality, equipItem.primaryAffix, equipItem.secondaryAffix, equipItem.tertiaryAffix } );
				} else {
					// A null array marks an empty slot, so the reader stays aligned with the slot
					// order.
					DataCodec.writeIntArrayTo(output, null);
				}
			}
			
			for( int i=0; i<role.skills.length; i++ ) {
				equipItem = role.skills[i];
				if( equipItem != null ) {
					DataCodec.writeIntArrayTo( output, new int[] { equipItem.id } );
				} else {
					DataCodec.writeIntArrayTo( output, null );
				}
			}
			// + 2 extra data
			DataCodec.writeIntArrayTo( output, role.suitCounts );
			// With the offset, -1 (no suit) is written as 9.
			output.writeByte( role.suitIndex + 10 );
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 配套完成成效的处理逻辑。
	 * 
	 * @param suitId 配套引用id
	 */
	private final void onSuitChanged(int suitId)
	{
		switch( suitId ) {
		case 5:
			try {
				// The item is added only when the role does not hold id 17 yet: findItem returns
				// null and the call throws NullPointerException.
				findItem(17).withGrade(2);
			} catch (NullPointerException e) {
				this.addItem(ItemInventory.findSkill(17).withGrade(2));
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * 配套成效取消的处理逻辑。
	 * 
	 * @param suitId 配套引用id
	 */
	private final void onSuitRemoved(int suitId)
	{
		switch( suitId ) {
		case 5:
			// Removes item 17, which onSuitChanged adds for suit 5. removeItem does nothing when
			// the role lacks it.
			this.removeItem(17);
			break;
		default:
			break;
		}
	}
	
}
