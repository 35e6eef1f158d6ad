import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas2 {

	static int currentScreen;
	private static int savedScreen;
	private static int pendingScreen;
	static Vector sharedItems;
	Vector items = new Vector<>();
	private Vector pendingItems;
	private boolean initialized;
	GameWorld world;
	static int[] levelData;
	static int levelIndex;
	static short[][] mapData;

	private int cursorX = 1;
	int menuFrame = 1;

	int pendingValue = 0;
	private int cursorY = 1;
	private int keyHeld = 0;
	private int lastKey = 0;
	private int frameTick = 0;
	private static final int TRAIL_LEN = 20;
	private int[] trail = new int[TRAIL_LEN];
	private int trailIndex = 0;
	int deltaD;
	int actionPoints;
	int deltaB;
	int bonusTimer;
	private int deathTimer;
	int itemCount2;
	private int frameIndex = 0;
	int flags[] = new int[3];
	private int idleTimer = -1;
	int returnState;
	private SpriteSheet activeDialog;
	private SpriteSheet bossSprite;
	static int lastSoundId = -1;
	private int fuse;
	public static int[] highScores = new int[5];
	public static int frame;
	private int blastRange;
	private int cursorRow;
	private int cursorIndex;
	private int chainLength;
	private int hitPoints;
	private int animFrame = 0;
	private boolean gameOver;
	private boolean paused;
	boolean needsRedraw;
	private int cursorTarget = 0;
	private int cursorTimer = 0;
	private int cursorCol;
	private int cursorRow2;
	SpriteSheet sprites[];
	private SpriteSheet helpSprite;
	private static String[] imageNames = {"C2M_logo", "actlogo", "ghlogo"};
	private static int[] frameTable = {1, 8, 5, 5, 6, 7};
	private static boolean dragEnabled = false;

	private static int[] xOffsets = {70, 72, 47, 8};
	private static int[] yOffsets = {0, 18, 70};
	private static int[] costTable = {0, -3, -4, -4, -3, -1, 2, 6, 7, 7, 6, 4};
	private static int[] offsetYTable = {0, 2, 3, 4, 5, 6, 8, 10, 12, 13, 14, 16};
	private static int[] dirDx = {6, 3, -1, -2, 0, 3, 5,  6};
	private static int[] dirDy = {38, 36,  33,  29, 27,  24,   23, 21};

	private static int[] arcDx = {-13, 13,  3,  5, -5,  -8, 11,    22, 33};
	private static int[] arcDy = {3,  28, 3,  13, 8, 25,  0, 0,       0 };

	private static int[][] offsetTable = {
		{38,  9,    38,  14,    38,  19,    38,  24,    38,  29},
		{38, 9,    38, 14,    38, 19,    38, 24,    38, 29}
		};

	private int viewX;
	private int viewY;
	private int[] particleX = new int[16];
	private int[] particleY = new int[16];
	private int[] particleDx = new int[16];
	private int[] particleDy = new int[16];
	private int[] particleLife = new int[16];
	private int[] particleType = new int[16];
	private int[] particleFrame = new int[16];
	private int[] particleDelay = new int[16];
	private int effectCount = 0;
	private int effectTimer = 0;
	private int effectX = 0;
	private int effectY = 0;
	private int effectState = 0;

	static TrackData soundPlayer = new TrackData();
	private static int tickCount;
	private static int elapsedTime2 = 0;
	private static long startTime = 0;
	private static long elapsedTime = 0;
	private static boolean debugMode = false;
	private static boolean timingEnabled = false;
	private static Font2[] fonts;
	private static Font2 currentFont;

	private static int[][] layoutTable = {
		{ -1, -49088 },{ -1, -16777216 }, { -16777216, -1657088 },
		{ -16777216, -8355712 }, { -16777216, -16711936 }, { -16777216, -49088 }};


	private static int[][] altColorPairs = {{ -1, -49088 },{ -1, -16777216 }, { -16777216, -11776 }};
	private static int lockCount;
	private static String lock = "gs_mutex";

	private int dialogIndex;
	private int dialogCount;

	private boolean failed = false;
	private String errorName = "";
	private int[] itemIds;
	private int[] itemCounts;
	private String[] labels;
	private String[] itemDescs;
	private int[] itemPrices;
	private int[] itemStock;
	private int itemCount;
	private int selectedItem;
	private int itemHeight;
	private int itemGap;
	private int firstRowY;
	int visibleRows;
	int scrollOffset2;
	private int firstActionItem;
	private boolean hasPendingText;
	private String playerName;
	private int animPhase;
	private int defaultValue;
	private int hitCount;
	private int areaHeight;
	private int panelY;
	private int areaY;
	private int defaultAreaY;
	private int defaultAreaHeight;
	private int defaultMenu;
	private static Drawable gameData;
	int cursorRow3;
	private int markMode = 0;
	private int bombsPlaced = 0;
	private int bombsLimit = 0;
	private int powerLevel = 0;
	private static int currentScreen2;
	private static int bonusLevel;
	private static int currentLevel;
	static int animFrame2;
	private static Image background;
	int cameraX;
	public static final String[] playerNames = {"AXEL","JUDY"};
	int baseY2 = 104;
	private boolean hideSprites;
	private boolean extraItems;
	private int hoverIndex = -1;
	private int contentOffsetY;
	private int barWidth;
	private int scrollOffset;
	private int jumpHeight;
	private String tipTitle;
	private String subtitleText;
	private static int currentScreen3 = 7;

	static Random random = new Random();
	private static int[] markerPath = {13,3,  1,25  ,12,42  ,6,-30 , 2,-50,-30,3 };
	private int frameTicksA;




	private int coinsPending;
	private int arcAngle;
	int angle;
	private int arcAngle2;
	public static int selectedTile;
	private int tileCol = -1;
	private int tileRow = -1;
	private int offsetX;
	private int offsetY;
	private int touchX;
	private int touchY;
	private int lastScreenIndex;
	private int maxRow;

	private int loadProgress;
	private int cursorCenterX;
	private int baseY;
	private int cursorHalfHeight;

	private static int dragStartX;
	private static int dragStartY;
	private static int dragState;

	private int[] hudOrder;
	private Graphics activeGraphics;

	public static int focusIndex;


	// Quarter sine wave in 33 steps, scaled to 1024.
	private static short[] curveTable = {0, 50, 100, 150, 200, 249, 297, 345, 392,438,  483, 526, 569, 610, 650, 688, 724, 759, 792, 822,  851, 878, 903,  926, 946, 964, 980, 993, 1004, 1013, 1019, 1023, 1024};

	public static final short[][] comboThresholds = {
		{0},
		{20},
		{30},
		{40},
		{50},
		{60},
		{70},
		{80,1000},
		{90},
	};

	public static final short[][] bonusThresholds = {
		{0},
		{20},
		{30},
		{40},
		{50},
		{60},
		{70},
		{80,1000},
		{90},
	};

	public static final short[][] dropChances = {
		{0},
		{50},
		{60},
		{65},
		{70},
		{75},
		{80},
		{85,95},
		{90},
	};



	// These tables are built but not used.
	static {
		int[] palette = {8771965, 12434877, 16777215, 13082367, 7505380, 16777215, 0, 0, 0, 0};
		short[][] rowTable = {
			{0,1,0,0,1,0,1,0},
			{0,0,0,1,0,0,0,0},
			{1,0,1,0,1,0,1,1},
			{0,0,0,1,0,1,0,0},
			{1,0,0,0,0,0,0,0},
			{1,0,1,0,1,0,0,0},
			{0,0,0,1,0,0,0,1},
			{0,1,0,0,0,1,0,0},
			{0,0,1,1,0,0,1,0},
		};
	}


	private static short[][] infoTable = {

		{ 0, 0, 0, 1 },
		{ 0, 0, 0, 1 },
		{ 0, 0, 0, 1 },
		{ 0, 0, 0, 1 },
		{ 0, 0, 0, 1 },
		{ 0, 0, 0, 1 },
		{ 0, 0, 0, 1 },
		{ 0, 0, 0, 1 },
		{ 0, 0, 0, 1 },
		{ 0, 0, 0, 1 },
		{ 0, 0, 0, 1 },
		{ 1, 0, 0, 1 },
		{ 10, 0, 0, 1 },
		{ 50, 0, 0, 2 },
		{ 100, 0, 0, 2 },
		{ 250, 0, 0, 3 },
		{ 300, 0, 0, 3 },
		{ 550, 0, 0, 4 },
		{ 666, 0, 0, 4 },
		{ 900, 0, 0, 5 }
	};

	private int[][] buttonTable = new int[][]{ { 13,   373,    0,      0},
										          {  15,   374,    1,      1},
										          {  17,   375,    2,      2},
										          {  12,   377,    3,      3},
										          {  14,   378,    4,      4},
										          {  16,   380,    6,      5},
										          {  18,   381,    5,      6},
										          {  19,   382,    7,      7}, };


	public static final int cellTable[][] = {
		{ 3,   639, -1,     -1,     0 },
			{ 3,   640, -1,     -1,     0 },
			{ 3,   641, -1,     -1,     0 },
			{ 3,   642, -1,     -1,     0 },
			{ 4,   643, -1,     -1,     -1 },
			{ 4,   644, -1,     -1,     -1 },
			{ 11,  645, 6,      8,      -1 },
			{ 11,  646, 7,      10,     -1 },
			{ 12,  647, 0,      7,      -1 },
			{ 12,  648, 1,      8,      -1 },
			{ 12,  649, 2,      11,     -1 },
			{ 2,   650, 11,     7,      80 },
			{ 2,   651, 12,     7,      120 },
			{ 7,   652, 13,     8,      1750 },
			{ 7,   653, 14,     8,      1850 },
			{ 8,   654, 15,     9,      9000 },
			{ 8,   655, 16,     9,      9500 },
			{ 9,   656, 17,     10,     22500 },
			{ 9,   657, 18,     10,     24000 },
			{ 10,  658, 19,     11,     45000 },

	};
	public static int sizeTable[][] = {
		{ 30 ,      48,      33,     10,      17,     50,    662,  1 },
			{ 77,       85,      20,     0,       24,     20,    659,  4 },
			{ 80 ,     107,     49,      16,     24,     30,    660,  1 },
			{ 77 ,       85,    20,     0,       24,     60,   663,  1 },
			{ 93 ,     85,     97,     0,       24,     90,    661,  5 },
			{ 77 ,     65,     18,     0,       24,     20,    659,  1 },
			{ 55 ,     49,     18,     0,       24,     20,    659,  1 },
			{ 73 ,     53,     50,     16,      24,     30,    660,  1 },
			{ 72 ,     48,     51,     16,      24,     30,    660,  1 },
			{ 88 ,     80,     52,     16,      24,     30,    660,  1 },
			{ 114,     95,     53,     16,      24,     30,    660,  1 },
			{ 85,       110,     66,     8,      14,     80,    664,  1 },
			{ 92,       122,    82,     9,      17,     70,    665,  1 },
			{ 89 ,     85,     81,     10,      16,     40,    666,  1 },
			{ 62,       52,     34,     10,      17,     50,    662,  1 },
			{ 97,       86,     65,     14,     20,     80,    664,  1 },
	};


	private static int[] comboBuffer = {0, 0, 0, 0, 0};

	private static short[] cellXs = {
			128,
			118,
			470,
			454,
			544,
			212,
			0x3C,
			389,
			216,
			0xA4,
			360,
			0xE,
			550,
			218,
			0xD,
			0x4,
			380,
			568,
			342,
			488
	};

	private static short[] cellYs = {
			475,
			188,
			476,
			168,
			227,
			226,
			380,
			537,
			350,
			59,
			75,
			511,
			341,
			525,
			226,
			86,
			383,
			484,
			200,
			26
	};
	public static int animationIds[] = {
		3,
		22,
		37,
		38,
		39,
		40,
		59,
		60,
		61,
		62,
		63,
		64,
		65,
		66,
		67,
		68,
		93,
		30,
		1,
		6,
		7,
		8,
		15,
		4,
		5
	};


	public GameScreen() {
		currentScreen = 0;
		currentLevel = -1;
	}

	// Fills the canvas, or the whole game area when it is larger than the canvas.
	private void fillScreen(Graphics g, int color) {
		g.setColor(color);

		int w = ScreenInfo.getGameHeight();
		int h = ScreenInfo.getGameWidth();
	    if(w <= GameCanvas2.screenHeight && h <= GameCanvas2.screenWidth)
	    {
	    	g.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
	    	g.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
		} else {
	    	g.setClip(0, 0, h, w);
	    	g.fillRect(0, 0, h, w);
		}
	}

}
