/**
 * Holds a unit's record as public fields with no methods: stats, ten skill slots, ten equipment
 * slots, eight buff and six debuff slots, animation frame arrays and positions. Every field starts
 * at zero, false or null, so a fresh instance carries no stats, names or frames until other code
 * assigns them. Byte fields hold only -128 to 127 and short fields -32768 to 32767, so larger
 * values wrap when stored.
 */
public class UnitInfo {

	public byte kind = 0;

	public String name = null;

	public String label = null;

	public short width = 0;

	public byte level = 0;

	public byte rank = 0;

	public byte slot = 0;

	public byte tier = 0;

	public byte flags = 0;

	public byte group = 0;

	public short hp = 0;

	public short attack = 0;

	public short defense = 0;

	public short speed = 0;

	public short range = 0;

	public boolean flying = false;

	public boolean ranged = false;

	public byte cost = 0;

	public byte turns = 0;

	public short exp = 0;

	public byte morale = 0;

	public boolean canMove = false;

	public boolean canAttack = false;

	public boolean alive = false;

	public boolean hidden = false;

	public int spriteId = 0;

	public boolean special = false;

	/**
	 * Null until assigned; code that reads any of the frame arrays must handle null.
	 */
	public byte[] attackFrames = null;

	public byte[] moveFrames = null;

	public byte[] deathFrames = null;

	public byte[] idleFrames = null;

	public byte[] hitFrames = null;

	public byte[] castFrames = null;

	/**
	 * Skills are ten separate fields rather than an array, so code that walks them must name each
	 * one.
	 */
	public byte skill1 = 0;

	public byte skill2 = 0;

	public byte skill3 = 0;

	public byte skill4 = 0;

	public byte skill5 = 0;

	public byte skill6 = 0;

	public byte skill7 = 0;

	public byte skill8 = 0;

	public byte skill9 = 0;

	public byte skill10 = 0;

	public short maxHp = 0;

	public short maxMp = 0;

	public short mp = 0;

	public short strength = 0;

	public short agility = 0;

	public short intellect = 0;

	public short luck = 0;

	public short armor = 0;

	public byte[] animData = null;

	/**
	 * Ten separate equipment fields, equipA through equipJ, each limited to the byte range.
	 */
	public byte equipA = 0;

	public byte equipB = 0;

	public byte equipC = 0;

	public byte equipD = 0;

	public byte equipE = 0;

	public byte equipF = 0;

	public byte equipG = 0;

	public byte equipH = 0;

	public byte equipI = 0;

	public byte equipJ = 0;

	/**
	 * Stored as short, unlike the int screenX and screenY that Battle copies into sprite
	 * positions.
	 */
	public short posX = 0;

	public short posY = 0;

	public short targetX = 0;

	public short targetY = 0;

	public short pathLen = 0;

	public boolean blackOut = false;

	public boolean showCasterOnly = false;

	public boolean showTargetOnly = false;

	public boolean moveToStage = false;

	public boolean isDead = false;

	public String iconName = null;

	public String soundName = null;

	/**
	 * Eight buff fields and six debuff fields, each a byte defaulting to zero.
	 */
	public byte buff1 = 0;

	public byte buff2 = 0;

	public byte buff3 = 0;

	public byte buff4 = 0;

	public byte buff5 = 0;

	public byte buff6 = 0;

	public byte buff7 = 0;

	public byte buff8 = 0;

	public byte debuff1 = 0;

	public byte debuff2 = 0;

	public byte debuff3 = 0;

	public byte debuff4 = 0;

	public byte debuff5 = 0;

	public byte debuff6 = 0;

	public short baseHp = 0;

	public short baseAttack = 0;

	public short baseDefense = 0;

	public byte gender = 0;

	public byte age = 0;

	public short homeX = 0;

	public short homeY = 0;
}
