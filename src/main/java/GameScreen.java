import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas2 {

	static int currentScreen;
	private static int savedScreen;
	private static int parentScreen;
	static Vector wrapTarget;
	Vector textLines = new Vector<>();
	private Vector savedTextLines;
	private boolean textOverflows;
	PetState gameState;
	static int[] balanceValues;
	static int eventCount;
	static short[][] eventRecords;

	private int cursorX = 1;
	int soundOn = 1;

	int rivalIndex = 0;
	private int cursorY = 1;
	private int menuSong = 0;
	private int entryCost = 0;
	private int frameTick = 0;
	private static final int TRAIL_LEN = 20;
	private int[] trail = new int[TRAIL_LEN];
	private int trailIndex = 0;
	int coinsDelta;
	int powerDelta;
	int hypeDelta;
	int weightDelta;
	private int finesDelta;
	int deltaTimer;
	private int bedIconIndex = 0;
	int animState[] = new int[3];
	private int hintTimer = -1;
	int chosenPart;
	private SpriteSheet extraSprite;
	private SpriteSheet burstSprite;
	static int messageIcon = -1;
	private int requiredColumn;
	public static int[] selectedSongs = new int[5];
	public static int selectedSongCount;
	private int songsToPick;
	private int cursorRow;
	private int topSongRow;
	private int firstSongRow;
	private int lastSongRow;
	private int animFrame = 0;
	private boolean recenterOnLoad;
	private boolean travelPending;
	boolean transitionPending;
	private int cursorTarget = 0;
	private int cursorTimer = 0;
	private int districtCol;
	private int districtRow;
	SpriteSheet sprites[];
	private SpriteSheet leafletSprite;
	private static String[] imageNames = {"C2M_logo", "actlogo", "ghlogo"};
	private static int[] bedIconFrames = {1, 8, 5, 5, 6, 7};
	private static boolean saveFailed = false;

	private static int[] closeSlideSteps = {70, 72, 47, 8};
	private static int[] openSlideSteps = {0, 18, 70};
	private static int[] floatPathX = {0, -3, -4, -4, -3, -1, 2, 6, 7, 7, 6, 4};
	private static int[] floatPathY = {0, 2, 3, 4, 5, 6, 8, 10, 12, 13, 14, 16};
	private static int[] discPathX = {6, 3, -1, -2, 0, 3, 5,  6};
	private static int[] discPathY = {38, 36,  33,  29, 27,  24,   23, 21};

	private static int[] sparkleX = {-13, 13,  3,  5, -5,  -8, 11,    22, 33};
	private static int[] sparkleY = {3,  28, 3,  13, 8, 25,  0, 0,       0 };

	private static int[][] starPositions = {
		{38,  9,    38,  14,    38,  19,    38,  24,    38,  29},
		{38, 9,    38, 14,    38, 19,    38, 24,    38, 29}
		};

	private int arrowWidth;
	private int arrowHeight;
	private int[] arrowLeft = new int[16];
	private int[] arrowRight = new int[16];
	private int[] arrowTop = new int[16];
	private int[] arrowBottom = new int[16];
	private int[] itemLeft = new int[16];
	private int[] itemRight = new int[16];
	private int[] itemTop = new int[16];
	private int[] itemBottom = new int[16];
	private int scrollAreaLeft = 0;
	private int scrollAreaRight = 0;
	private int scrollAreaTop = 0;
	private int scrollAreaBottom = 0;
	private int scrollStep = 0;

	static TrackData noteChart = new TrackData();
	private static int waitTimer;
	private static int totalTickTime = 0;
	private static long startTime = 0;
	private static long elapsedTime = 0;
	private static boolean demoClockRunning = false;
	private static boolean demoEnded = false;
	private static Font2[] fonts;
	private static Font2 currentFont;

	private static int[][] titleFontColors = {
		{ -1, -49088 },{ -1, -16777216 }, { -16777216, -1657088 },
		{ -16777216, -8355712 }, { -16777216, -16711936 }, { -16777216, -49088 }};


	private static int[][] textFontColors = {{ -1, -49088 },{ -1, -16777216 }, { -16777216, -11776 }};
	private static int startupStep;
	private static String lock = "gs_mutex";

	private int loadingStep;
	private int loadingStepCount;

	private boolean failed = false;
	private String errorName = "";
	private int[] itemTypes;
	private int[] itemActions;
	private String[] labels;
	private String[] itemValues;
	private int[] itemMinutes;
	private int[] menuSelections;
	private int itemCount;
	private int selectedItem;
	private int itemHeight;
	private int itemGap;
	private int firstRowY;
	int visibleRows;
	int scrollRow;
	private int firstActionItem;
	private boolean softKeysOnly;
	private String menuTitle;
	private int selectAction;
	private int backAction;
	private int listPanelWidth;
	private int areaHeight;
	private int listPanelX;
	private int areaY;
	private int defaultAreaY;
	private int defaultAreaHeight;
	private int pageWrapWidth;
	private static Drawable miniGame;
	int textLineHeight;
	private int tooltipSlideMode = 0;
	private int tooltipSlideStep = 0;
	private int marqueeOffset = 0;
	private int tooltipOverflow = 0;
	private static int mapState;
	private static int nextState;
	private static int textGroup;
	static int miniGameMode;
	private static Image background;
	int queuedState;
	public static final String[] playerNames = {"AXEL","JUDY"};
	int textWrapWidth = 104;
	private boolean cursorMoved;
	private boolean messageShown;
	private int hoverIndex = -1;
	private int hintOffsetY;
	private int hintTextWidth;
	private int tooltipBodyScroll;
	private int tooltipTextWidth;
	private String tipTitle;
	private String subtitleText;
	private static int resultLineHeight = 7;

	static Random random = new Random();
	private static int[] decorationPositions = {13,3,  1,25  ,12,42  ,6,-30 , 2,-50,-30,3 };
	private int actionMinutes;




	private int travelMinutes;
	private int travelArc;
	int angle;
	private int actionArc;
	public static int selectedPlace;
	private int tileCol = -1;
	private int tileRow = -1;
	private int offsetX;
	private int offsetY;
	private int mapCursorX;
	private int mapCursorY;
	private int visibleTileCols;
	private int visibleTileRows;

	private int mapTickCount;
	private int locationCenterX;
	private int locationCenterY;
	private int locationHalfHeight;

	private static int mapTopLimit;
	private static int mapRightLimit;
	private static int mapMode;

	private int[] placeDrawOrder;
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


	private static short[][] requirementTable = {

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


	public static final int placeTable[][] = {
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
	public static int placeKindTable[][] = {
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


	private static int[] venueEntryCosts = {0, 0, 0, 0, 0};

	private static short[] placeX = {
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

	private static short[] placeY = {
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
	public static int messageIconIds[] = {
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
		textGroup = -1;
	}

	// Fills the canvas, or the whole game area when it is larger than the canvas.
	private void fillScreen(Graphics g, int color) {
		g.setColor(color);

		int height = GameEngine.getGameHeight();
		int width = GameEngine.getGameWidth();
	    if(height <= GameCanvas2.screenHeight && width <= GameCanvas2.screenWidth)
	    {
	    	g.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
	    	g.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
		} else {
	    	g.setClip(0, 0, width, height);
	    	g.fillRect(0, 0, width, height);
		}
	}

    public final void paintScreen(Graphics graphics) {
        if (!failed) {
            try {
                synchronized (lock) {
                    for (int n = 0; n < 16; n++) {
                        arrowLeft[n] = -1;
                        arrowRight[n] = -1;
                        arrowTop[n] = -1;
                        arrowBottom[n] = -1;
                    }
                    scrollAreaLeft = -1;
                    scrollAreaRight = -1;
                    scrollAreaTop = -1;
                    scrollAreaBottom = -1;
                    scrollStep = -1;
                    if (currentScreen != 103 && currentScreen != 102) {
                        if (currentScreen == 155) {
                            if (sprites[0] == null) {
                                loadImage(68);
                                loadImage(69);
                            }
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                            selectFont(2);
                            selectTextColors(0);
                            drawText(graphics, getWord(10), screenWidth >> 1, 5, 17);
                            if (sprites[0] != null) {
                                int level = 5 + loadingStep * 10 / loadingStepCount;
                                int count = (screenWidth - 10) / 20;
                                int startX = screenWidth - (count - 1) * 20 - sprites[1].getWidth() >> 1;
                                int barY = areaY + 36;
                                for (int n = 0; n < count; n++) {
                                    graphics.setClip(0, 0, screenWidth, screenHeight);
                                    sprites[1].paintFrame(graphics, startX + n * 20, barY, 0, 2);
                                    int fill = level + (randomRange(0, 4) + randomRange(0, 4) - 5);
                                    if (fill < 0) {
                                        fill = 0;
                                    }
                                    // the clip top sets how full each cell looks
                                    graphics.setClip(0, areaY + 73 - fill * 73 / 15, screenWidth, screenHeight);
                                    sprites[0].paintFrame(graphics, startX + 1 + n * 20, barY, 0, 2);
                                }
                            }
                        } else if (currentScreen >= 500) {
                            if (currentScreen == 501) {
                                if (mapState == 1021) {
                                    drawSongList(graphics);
                                } else if (mapState == 1087 && animState[0] == 7) {
                                    graphics.setColor(0);
                                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                                    int step = animState[2];
                                    int walkerX = screenWidth - step * gameState.travelSpeed * 3 * 20 / 12;
                                    if (walkerX < screenWidth / 3) {
                                        walkerX = screenWidth / 3;
                                    }
                                    int groundY = screenHeight * 3 >> 2;
                                    int kind = placeTable[selectedPlace][0];
                                    int placeLeft = (screenWidth << 1) / 3 - walkerX;
                                    sprites[3].paintFrame(graphics, placeLeft - (placeKindTable[kind][0] >> 1),
                                            groundY - placeKindTable[kind][1], kind, 0);
                                    int bob;
                                    if (gameState.transportLevel == 0) {
                                        bob = animState[1];
                                        if (bob == 2) {
                                            bob = 3;
                                        } else if (bob != 0) {
                                            bob = 2;
                                        }
                                    } else {
                                        bob = randomRange(0, 1);
                                        if (gameState.transportLevel == 3) {
                                            bob += 20;
                                        }
                                    }
                                    sprites[13].paintFrame(graphics, walkerX, groundY - bob + 5, gameState.transportLevel, 0);
                                    selectFont(1);
                                    selectTextColors(0);
                                    drawText(graphics, getWord(426), screenWidth >> 1, 10, 17);
                                    drawCellInfo(graphics, false, 50, 25);
                                    drawBackdrop(graphics);
                                } else if (mapState == 1087 && animState[0] == 9 || mapState == 1003) {
                                    graphics.setColor(0);
                                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                                    selectFont(1);
                                    selectTextColors(0);
                                    int mapLeft = screenWidth - 69 >> 1;
                                    int space = screenHeight - 69 - 5 - 10;
                                    space -= 10;
                                    int titleHeight = getFontHeight(2);
                                    int mapTop;
                                    if (space < titleHeight) {
                                        mapTop = 5;
                                    } else {
                                        selectFont(2);
                                        selectTextColors(0);
                                        drawText(graphics, getWord(435), screenWidth >> 1, 0, 17);
                                        mapTop = space + titleHeight >> 1;
                                    }
                                    graphics.setColor(138, 138, 138);
                                    graphics.fillRect(mapLeft, mapTop, 69, 69);
                                    for (int n = placeX.length - 1; n >= 0; n--) {
                                        int kind = placeTable[n][0];
                                        int color;
                                        int size;
                                        switch (kind) {
                                            case 2:
                                                color = 16383148;
                                                size = 4;
                                                break;
                                            case 3:
                                                color = 16296875;
                                                size = 5;
                                                break;
                                            case 4:
                                                color = 9736896;
                                                size = 6;
                                                break;
                                            case 11:
                                                color = 16699750;
                                                size = 6;
                                                break;
                                            case 12:
                                                color = 11711154;
                                                size = 8;
                                                break;
                                            default:
                                                color = 16383148;
                                                size = kind - 2 + 2;
                                                break;
                                        }
                                        int dot = size >> 1;
                                        if (dot != 0) {
                                            graphics.setColor(0);
                                            graphics.fillRect(mapLeft + placeX[n] * 69 / 680 - 1,
                                                    mapTop + placeY[n] * 69 / 680 - 1, dot + 2, dot + 2);
                                            graphics.setColor(color);
                                            graphics.fillRect(mapLeft + placeX[n] * 69 / 680,
                                                    mapTop + placeY[n] * 69 / 680, dot, dot);
                                        }
                                    }
                                    graphics.setColor(0);
                                    graphics.drawLine(mapLeft, mapTop + 34 - 1, mapLeft + 69, mapTop + 34 - 1);
                                    graphics.drawLine(mapLeft + 34, mapTop, mapLeft + 34, mapTop + 69);
                                    selectFont(1);
                                    selectTextColors(0);
                                    int petRow = (placeY[gameState.location] << 1) / 680;
                                    int petCol = (placeX[gameState.location] << 1) / 680;
                                    sprites[13].paintFrame(graphics, mapLeft + 17 + petCol * 34,
                                            mapTop + (petRow + 1) * 34, gameState.transportLevel, 0);
                                    int iconOffsetX = 34 - sprites[2].getFrameWidth(13) >> 1;
                                    int iconOffsetY = 34 - sprites[2].getFrameHeight(13) >> 1;
                                    boolean[] covered = new boolean[4];
                                    boolean[] opening = new boolean[4];
                                    switch (gameState.openDistricts) {
                                        case 1:
                                            covered[1] = true;
                                        case 2:
                                            covered[2] = true;
                                        case 3:
                                            covered[3] = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    int step = animState[2];
                                    if (mapState == 1087 && animState[0] == 9) {
                                        if (gameState.openDistricts == 4) {
                                            opening[3] = true;
                                        } else if (gameState.openDistricts == 3) {
                                            opening[2] = true;
                                        } else if (gameState.openDistricts == 2) {
                                            opening[1] = true;
                                        }
                                    }
                                    int clipX = graphics.getClipX();
                                    int clipY = graphics.getClipY();
                                    int clipWidth = graphics.getClipWidth();
                                    int clipHeight = graphics.getClipHeight();
                                    int tileWidth = sprites[15].getWidth();
                                    int tileHeight = sprites[15].getHeight();
                                    for (int quarter = 0; quarter < opening.length; quarter++) {
                                        int quarterX = mapLeft + quarter / 2 * 34;
                                        int quarterY = mapTop + (34 - quarter % 2 * 34);
                                        if (covered[quarter] || opening[quarter]) {
                                            if (!opening[quarter] || step <= 6) {
                                                graphics.setClip(quarterX, quarterY, 34, 34);
                                                for (int ty = 0; ty < 34; ty += tileHeight) {
                                                    for (int tx = 0; tx < 34; tx += tileWidth) {
                                                        sprites[15].paint(graphics, quarterX + tx, quarterY + ty, 0);
                                                    }
                                                }
                                            }
                                            int jitterX = 0;
                                            int jitterY = 0;
                                            if (opening[quarter]) {
                                                if (step < 6) {
                                                    jitterY = randomRange(-1, 2);
                                                } else {
                                                    graphics.setClip(mapLeft, mapTop, 69, 69);
                                                    int fall = step - 6;
                                                    jitterY = fall * -10 + (fall * 5 * fall >> 1);
                                                }
                                            }
                                            if (cursorTimer > 0 && cursorTarget == quarter) {
                                                jitterX = randomRange(-1, 2);
                                                jitterY = randomRange(-1, 2);
                                            }
                                            drawIcon(graphics, quarterX + iconOffsetX + jitterX,
                                                    quarterY + iconOffsetY + jitterY, 13, 0);
                                        }
                                    }
                                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                                    sprites[7].paintFrame(graphics, mapLeft + districtCol * 34, mapTop + districtRow * 34, 0, 0);
                                    sprites[7].paintFrame(graphics, mapLeft + (districtCol + 1) * 34,
                                            mapTop + (districtRow + 1) * 34, 1, 0);
                                    if (screenHeight < 128) {
                                        mapTop -= 4;
                                    }
                                    drawText(graphics, getWord(440), screenWidth >> 1, mapTop + 69 + 5, 17);
                                } else {
                                    graphics.translate(cursorTarget, cursorTimer);
                                    activeGraphics = graphics;
                                    drawMap(-1, 0);
                                    activeGraphics = null;
                                    int viewX = tileCol * 43 - offsetX;
                                    int viewY = tileRow * 43 - offsetY;
                                    int petDrawX = locationCenterX - viewX;
                                    int petDrawY = locationCenterY + locationHalfHeight - viewY;
                                    if (gameState.transportLevel == 3) {
                                        petDrawY += randomRange(-1, 2) - 20;
                                    }
                                    sprites[13].paintFrame(graphics, petDrawX, petDrawY, gameState.transportLevel, 0);
                                    hoverIndex = -1;
                                    if (!gameState.needsSleep && !gameState.dayOver && !gameState.awakened) {
                                        for (int n = 0; n < buttonTable.length; n++) {
                                            int place = buttonTable[n][0];
                                            int kind = placeTable[place][0];
                                            int placeWidth = placeKindTable[kind][0];
                                            int placeHeight = placeKindTable[kind][1];
                                            int buttonX = placePixelX(place) - viewX + (placeWidth >> 1)
                                                    - (sprites[17].getFrameWidth(0) >> 1);
                                            int buttonY = placePixelY(place) - viewY + placeHeight
                                                    - (sprites[17].getFrameHeight(0) >> 1);
                                            sprites[17].paintFrame(graphics, buttonX, buttonY, 0, 0);
                                            sprites[16].paintFrame(graphics, buttonX + 2, buttonY + 3, buttonTable[n][2], 0);
                                            if (mapCursorX > buttonX && mapCursorX < buttonX + 45 && mapCursorY > buttonY
                                                    && mapCursorY < buttonY + 45) {
                                                hoverIndex = n;
                                            }
                                        }
                                    }
                                    selectFont(2);
                                    if (mapState != 1087) {
                                        if (!gameState.needsSleep && !gameState.dayOver && !gameState.awakened
                                                && gameState.questEvent >= 0 && gameState.target >= 0
                                                && gameState.target < placeTable.length) {
                                            int kind = placeTable[gameState.target][0];
                                            int targetX = placePixelX(gameState.target) + (placeKindTable[kind][0] >> 1) - viewX;
                                            int targetY = placePixelY(gameState.target) - viewY + (placeKindTable[kind][1] >> 1);
                                            boolean blink = (frameTick >> 2) % 2 == 0;
                                            if (targetX >= 0 && targetX < screenWidth && targetY >= 10
                                                    && targetY < screenHeight - 16) {
                                                drawIcon(graphics, targetX, targetY - (blink ? 8 : 5), 21, 0);
                                            } else {
                                                // goal is off screen: point at it from the screen edge
                                                int reachUp = (screenHeight >> 1) - 36;
                                                int reachDown = (screenHeight >> 1) - 16;
                                                int halfWidth = screenWidth >> 1;
                                                int dx = targetX - (screenWidth >> 1);
                                                int dy = targetY - (screenHeight >> 1);
                                                int absDx = dx < 0 ? -dx : dx;
                                                if (dy < 0 && absDx * reachUp / -dy < halfWidth) {
                                                    int arrowX = (screenWidth >> 1) + dx * reachUp / -dy;
                                                    int arrowY = (screenHeight >> 1) + dy * reachUp / -dy;
                                                    drawIcon(graphics, arrowX, arrowY, 11, 1);
                                                    drawIcon(graphics, arrowX, arrowY + 13 - 3 + 8 - (blink ? 8 : 5),
                                                            21, 0);
                                                } else if (dy > 0 && absDx * reachDown / dy < halfWidth) {
                                                    int arrowX = (screenWidth >> 1) + dx * reachDown / dy;
                                                    int arrowY = (screenHeight >> 1) + dy * reachDown / dy;
                                                    drawIcon(graphics, arrowX, arrowY, 10, 33);
                                                    drawIcon(graphics, arrowX, arrowY - 13 - (blink ? 8 : 5), 21, 0);
                                                } else {
                                                    int arrowY = (screenHeight >> 1) + dy * halfWidth / absDx;
                                                    int edgeX = dx * halfWidth / absDx;
                                                    if (edgeX > 0) {
                                                        int arrowX = edgeX + (screenWidth >> 1);
                                                        drawIcon(graphics, arrowX, arrowY, 12, 10);
                                                        drawIcon(graphics, arrowX - 13 + 3, arrowY - (blink ? 8 : 5),
                                                                21, 8);
                                                    } else {
                                                        int arrowX = edgeX + (screenWidth >> 1);
                                                        drawIcon(graphics, arrowX, arrowY, 9, 2);
                                                        drawIcon(graphics, arrowX + 13 - 3, arrowY - (blink ? 8 : 5),
                                                                21, 0);
                                                    }
                                                }
                                            }
                                        }
                                        int cursorHalfWidth = sprites[14].getFrameWidth(0) >> 1;
                                        int cursorHalfHeight = sprites[14].getFrameHeight(0) >> 1;
                                        if (gameState.getScore() >= 25) {
                                            if (!cursorMoved) {
                                                sprites[4].paintFrame(graphics, mapCursorX, mapCursorY, frameTick % 2, 33);
                                            }
                                            if (gameState.getScore() >= 50) {
                                                int index = trailIndex;
                                                int count = 10;
                                                if (gameState.getScore() < 95) {
                                                    count = 5;
                                                }
                                                for (int n = 0; n < count; n++) {
                                                    index -= 2;
                                                    if (index < 0) {
                                                        index = 18;
                                                    }
                                                    sprites[4].paintFrame(graphics,
                                                            trail[index] - viewX + cursorHalfWidth,
                                                            trail[index + 1] - viewY + cursorHalfHeight,
                                                            (frameTick % 2 + n + (n % 2 == 0 ? 2 : 0)) % 5, 33);
                                                }
                                            }
                                        }
                                        sprites[14].paintFrame(graphics, mapCursorX, mapCursorY, 0, 0);
                                    }
                                    drawCellInfo(graphics, true, 2, 2);
                                    if (hintTimer >= 0 && mapState == 1001) {
                                        String leftText = getWord(GameEngine.pointerUsed ? 42 : 438);
                                        hintTextWidth = getTextWidth(1, leftText);
                                        selectFont(1);
                                        selectTextColors(2);
                                        hintOffsetY = 31;
                                        if (hintTimer < 6) {
                                            hintOffsetY = hintOffsetY * hintTimer / 6;
                                        } else if (hintTimer > 30 && !GameEngine.pointerUsed) {
                                            hintOffsetY = hintOffsetY * (36 - hintTimer) / 6;
                                        }
                                        drawFrame(graphics, 0, screenHeight - hintOffsetY, hintTextWidth + 5, 15);
                                        drawText(graphics, leftText, 2, screenHeight - hintOffsetY, 20);
                                        if (gameState.openDistricts > 0) {
                                            String rightText = getWord(GameEngine.pointerUsed ? 43 : 439);
                                            hintTextWidth = getTextWidth(1, rightText);
                                            drawFrame(graphics, screenWidth - (hintTextWidth + 5), screenHeight - hintOffsetY,
                                                    hintTextWidth + 5, 15);
                                            drawText(graphics, rightText, screenWidth - (hintTextWidth + 5) + 2,
                                                    screenHeight - hintOffsetY, 20);
                                        }
                                    }
                                    drawBackdrop(graphics);
                                    if (mapState == 1002) {
                                        selectFont(2);
                                        int menuWidth = sprites[9].getWidth();
                                        int menuLeft = screenWidth - menuWidth - 5;
                                        int lineY = drawSidePanel(graphics, menuLeft, 0) + 22;
                                        int centerX = menuLeft + (menuWidth >> 1);
                                        for (int item = scrollRow; item < scrollRow + visibleRows && item < itemCount;
                                             item++) {
                                            if (itemTypes[item] == 516) {
                                                selectTextColors(4);
                                            } else {
                                                selectTextColors(0);
                                            }
                                            boolean highlighted = false;
                                            int shift = 0;
                                            if (item == selectedItem) {
                                                if (itemTypes[item] == 516) {
                                                    shift = 2;
                                                } else {
                                                    highlighted = true;
                                                }
                                            }
                                            drawTextAligned(graphics, labels[item], centerX, lineY + shift, 17, highlighted);
                                            itemLeft[item] = centerX - (getTextWidth(2, labels[item]) >> 1);
                                            itemRight[item] = centerX + (getTextWidth(2, labels[item]) >> 1);
                                            itemTop[item] = lineY;
                                            itemBottom[item] = lineY + itemHeight + itemGap;
                                            lineY += itemHeight + itemGap;
                                        }
                                    } else if (mapState == 1085) {
                                        drawStats(graphics, screenWidth);
                                    } else if (mapState == 1087) {
                                        int animation = animState[0];
                                        if (animation == 1) {
                                            int phase = animState[1];
                                            int step = animState[2];
                                            int baseX = placePixelX(gameState.location) - tileCol * 43 + offsetX;
                                            int baseY = placePixelY(gameState.location) - tileRow * 43 + offsetY;
                                            int iconSize = sprites[2].getFrameWidth(4);
                                            if (phase == 0) {
                                                drawIcon(graphics, baseX + discPathX[step], baseY + discPathY[step], 4, 0);
                                                if (step < 3) {
                                                    graphics.setClip(baseX + discPathX[step], baseY + discPathY[step],
                                                            iconSize, iconSize);
                                                    sprites[3].paintFrame(graphics, baseX, baseY, 12, 0);
                                                    graphics.setClip(0, 0, screenWidth, screenHeight);
                                                }
                                            } else {
                                                int endX = baseX + discPathX[discPathX.length - 1];
                                                int endY = baseY + discPathY[discPathY.length - 1];
                                                if (phase == 1) {
                                                    drawIcon(graphics, endX, endY, 4, 0);
                                                } else {
                                                    for (int n = 0; n < 8; n++) {
                                                        int dx;
                                                        int dy;
                                                        if (n % 2 == 0) {
                                                            if (n % 4 == 0) {
                                                                dx = 0;
                                                                dy = (1 - (n >> 1)) * -iconSize;
                                                            } else {
                                                                dx = (2 - (n >> 1)) * -iconSize;
                                                                dy = 0;
                                                            }
                                                        } else {
                                                            int diagX = n < 4 ? -iconSize : iconSize;
                                                            int diagY = n != 1 && n != 7 ? iconSize : -iconSize;
                                                            dx = diagX * 10 / 14;
                                                            dy = diagY * 10 / 14;
                                                        }
                                                        if (phase == 2 && step == 1) {
                                                            dx = dx * 9 >> 3;
                                                            dy = dy * 9 >> 3;
                                                        } else if (phase == 4) {
                                                            int spread = step - (n << 1) + 1;
                                                            if (spread > 0) {
                                                                dx += dx * spread * spread >> 2;
                                                                dy += dy * spread * spread >> 2;
                                                            }
                                                        }
                                                        drawIcon(graphics, endX + dx, endY + dy, 4, 0);
                                                    }
                                                }
                                            }
                                        } else if (animation == 2) {
                                            int step = animState[2];
                                            selectFont(2);
                                            selectTextColors(0);
                                            String text = getWord(293);
                                            int length = text.length();
                                            int textWidth = getTextWidth(2, text);
                                            int shown = step;
                                            if (step > length) {
                                                shown = length;
                                            }
                                            String visible = text.substring(0, shown);
                                            int textY = screenHeight - 10 >> 1;
                                            int textX = screenWidth - textWidth >> 1;
                                            drawTextAligned(graphics, visible, textX, textY, 20, false);
                                            if (step >= shown + 6) {
                                                textY += 10;
                                                sprites[4].paintFrame(graphics, textX - 10, textY, frameTick / 2, 33);
                                                drawIcon(graphics, textX - 10, textY, 6, 0);
                                                sprites[4].paintFrame(graphics, textX + textWidth + 10, textY, frameTick / 2, 33);
                                                drawIcon(graphics, textX + textWidth + 10, textY, 6, 0);
                                            } else {
                                                for (int n = 0; n < length >> 1; n++) {
                                                    int age = step - (n << 1);
                                                    if (age >= 0 && age < 8) {
                                                        drawIcon(graphics,
                                                                textX + textWidth * n / (length >> 1) - age * 5,
                                                                textY - (age << 3) + age * 3 * age,
                                                                age < 3 ? 2 : 1, 0);
                                                    }
                                                }
                                            }
                                        } else if (animation == 3 || animation == 4) {
                                            int step = animState[2];
                                            int baseX = placePixelX(gameState.location) - tileCol * 43 + offsetX;
                                            int baseY = placePixelY(gameState.location) - tileRow * 43 + offsetY;
                                            int length = floatPathX.length;
                                            int unit = placeKindTable[placeTable[selectedPlace][0]][0] / 9;
                                            int placeHeight = placeKindTable[placeTable[selectedPlace][0]][1];
                                            sprites[10].paintFrame(graphics, baseX + unit + (floatPathX[step % length] << 1),
                                                    baseY + placeHeight * 30 / 85 - (floatPathY[step % length] << 1),
                                                    step / length % 3, 0);
                                            if (step > 3) {
                                                sprites[10].paintFrame(graphics,
                                                        baseX + (unit << 2) + (floatPathX[(step - 3) % length] << 1),
                                                        baseY + placeHeight * 20 / 85 - (floatPathY[(step - 3) % length] << 1),
                                                        2 - (step - 3) / length % 3, 0);
                                            }
                                            if (step > 6) {
                                                sprites[10].paintFrame(graphics,
                                                        baseX + unit * 6 + (floatPathX[(step - 6) % length] << 1),
                                                        baseY + placeHeight * 35 / 85 - (floatPathY[(step - 6) % length] << 1),
                                                        (step - 6) / length % 3, 0);
                                            }
                                            int half = step >> 1;
                                            int boxY = (screenHeight >> 1)
                                                    + ((screenHeight >> 1) - 16 - (resultLineHeight + 10 + 12 + 5) >> 1);
                                            drawFrame(graphics, screenWidth - 122 >> 1, boxY, 122, resultLineHeight + 10 + 12 + 5);
                                            selectFont(1);
                                            selectTextColors(2);
                                            int lineHeight = resultLineHeight;
                                            String title = getWord(231);
                                            drawTextAligned(graphics, title, screenWidth >> 1, boxY + lineHeight - 3, 17, false);
                                            int rating = placeTable[gameState.location][3] - 7 + 1;
                                            int iconWidth = sprites[2].getFrameWidth(2) + 1 >> 1;
                                            int iconHeight = sprites[2].getFrameHeight(2) + 1 >> 1;
                                            int starsY = lineHeight + (iconHeight * 3 - 10 >> 1);
                                            int starsX = ((122 - getTextWidth(1, title) >> 1) - (iconWidth << 2) >> 1)
                                                    + (screenWidth - 122 >> 1);
                                            if (rating > 3) {
                                                starsY -= iconHeight >> 1;
                                            }
                                            for (int n = 0; n < 3; n++) {
                                                if (n == 1) {
                                                    if (rating == 1) {
                                                        break;
                                                    }
                                                    if (rating == 2) {
                                                        continue;
                                                    }
                                                }
                                                drawIcon(graphics, starsX + iconWidth * n, boxY + starsY, 2, 0);
                                                drawIcon(graphics, screenWidth - starsX - (iconWidth << 1) - iconWidth * n,
                                                        boxY + starsY, 2, 0);
                                            }
                                            if (rating > 3) {
                                                rating -= 3;
                                                int secondRowY = starsY + iconHeight;
                                                for (int n = 0; n < rating; n++) {
                                                    drawIcon(graphics, starsX + (iconWidth + 1 >> 1) + iconWidth * n,
                                                            boxY + secondRowY, 2, 0);
                                                    drawIcon(graphics,
                                                            screenWidth - starsX - (iconWidth << 1) - (iconWidth + 1 >> 1)
                                                                    - iconWidth * n,
                                                            boxY + secondRowY, 2, 0);
                                                }
                                            }
                                            int gained = 0;
                                            int rowY = resultLineHeight + 10 + 2;
                                            int halfIcon = iconWidth + 1 >> 1;
                                            int before = gameState.songStats[selectedSongs[0]][1];
                                            boolean changed = false;
                                            boolean firstResult = animState[0] == 3;
                                            if (half != 1 && half != 3 && half != 5) {
                                                if (half > 6 && half <= before + 6) {
                                                    gained = half - 6;
                                                    before -= gained;
                                                } else if (half > before + 6) {
                                                    if (firstResult) {
                                                        gained = gameState.songStats[selectedSongs[0]][2];
                                                    } else {
                                                        gained = gameState.songStats[selectedSongs[0]][3];
                                                    }
                                                    if (gained != before) {
                                                        changed = true;
                                                    }
                                                }
                                            } else {
                                                before = 0;
                                            }
                                            int leftX = (48 - (halfIcon << 3) >> 1) + (screenWidth - 122 >> 1);
                                            drawIcon(graphics, leftX, boxY + rowY, 1, 0);
                                            for (int n = 0; n < before; n++) {
                                                drawIcon(graphics, leftX + 13 + halfIcon * n, boxY + rowY, 2, 0);
                                            }
                                            int rightX = (48 - (halfIcon << 3) >> 1) + (screenWidth >> 1);
                                            drawIcon(graphics, rightX, boxY + rowY, firstResult ? 3 : 4, 0);
                                            for (int n = 0; n < gained; n++) {
                                                drawIcon(graphics, rightX + 13 + halfIcon * n, boxY + rowY, 2, 0);
                                            }
                                            if (changed) {
                                                graphics.setClip(0, 0, screenWidth, boxY + resultLineHeight + 10 + 12 + 5 - 2);
                                                for (int n = gained; n < before; n++) {
                                                    drawIcon(graphics, rightX + 13 + halfIcon * n,
                                                            boxY + rowY + (iconHeight >> 1) * (half - 6 - before), 2, 0);
                                                }
                                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                            }
                                        } else if (animation == 6) {
                                            selectFont(2);
                                            selectTextColors(4);
                                            int baseX = placePixelX(gameState.location) - tileCol * 43 + offsetX;
                                            int baseY = placePixelY(gameState.location) - tileRow * 43 + offsetY;
                                            int placeWidth = placeKindTable[placeTable[selectedPlace][0]][0];
                                            int bedX = baseX + placeWidth;
                                            sprites[8].paint(graphics, bedX - 17, baseY - 13, 0);
                                            drawIcon(graphics, bedX - 8, baseY - 6, bedIconFrames[bedIconIndex], 0);
                                            int letterX = bedX - placeWidth;
                                            int first = animState[1];
                                            if (first > -1) {
                                                int index = first / 2;
                                                drawText(graphics, "Z", letterX + floatPathX[index], baseY - floatPathY[index], 20);
                                            }
                                            int second = animState[2];
                                            if (second > -1) {
                                                int index = second / 2;
                                                drawText(graphics, "Z", letterX + floatPathX[index], baseY - floatPathY[index], 20);
                                            }
                                        } else if (animation == 8) {
                                            int step = animState[2];
                                            int kind = placeTable[selectedPlace][0];
                                            int centerX = placePixelX(gameState.location) + (placeKindTable[kind][0] >> 1)
                                                    - tileCol * 43 + offsetX;
                                            int bottomY = placePixelY(gameState.location) + placeKindTable[kind][1]
                                                    - tileRow * 43 + offsetY;
                                            for (int n = 0; n < 9; n++) {
                                                if (n == 5) {
                                                    if (step - n >= 0 && step - n < 6) {
                                                        burstSprite.paintFrame(graphics, centerX, bottomY, step - n, 33);
                                                    }
                                                } else {
                                                    if (step - n >= 0 && step - n < 5) {
                                                        extraSprite.paintFrame(graphics, centerX + sparkleX[n],
                                                                bottomY - sparkleY[n], step - n, 33);
                                                    }
                                                    if (n == 2 && step - n >= 0 && step - n < 5) {
                                                        extraSprite.paintFrame(graphics, centerX + sparkleX[5],
                                                                bottomY - sparkleY[5], step - n, 33);
                                                    }
                                                    if (n >= 6 && step - n >= 0 && step - n < 5) {
                                                        extraSprite.paintFrame(graphics, centerX - sparkleX[n],
                                                                bottomY - sparkleY[n], step - n, 33);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (messageShown) {
                                        drawTextPanel(graphics, 38);
                                    }
                                    graphics.translate(-cursorTarget, -cursorTimer);
                                }
                            } else if (currentScreen == 520) {
                                String[] lines = {new StringBuffer().append(getWord(298)).append(gameState.getPowerText())
                                        .toString(),
                                        new StringBuffer().append(getWord(299)).append(gameState.getHypeText()).toString(),
                                        formatCurrency(gameState.coins, 0),
                                        new StringBuffer().append(getWord(301)).append(formatCurrency(gameState.finesOwed, 1))
                                                .toString()};
                                SpriteSheet[] icons = {sprites[2], sprites[2], sprites[2], sprites[2]};
                                int[] frames = {1, 6, 8, 15};
                                int lineY = 25;
                                itemCount = lines.length;
                                drawInfoBackground(graphics, 0, 0);
                                String title = getWord(69);
                                selectFont(2);
                                selectTextColors(2);
                                drawText(graphics, title, screenWidth + 18 >> 1, 4, 17);
                                selectFont(1);
                                selectTextColors(2);
                                for (int item = scrollRow; item < scrollRow + visibleRows && item < itemCount; item++) {
                                    icons[item].paintFrame(graphics, 23, lineY + 3 + 5, frames[item], 3);
                                    drawText(graphics, lines[item], 35, lineY, 20);
                                    lineY += 18;
                                }
                                arrowLeft[0] = screenWidth + 18 - arrowWidth >> 1;
                                arrowRight[0] = screenWidth + 18 + arrowWidth >> 1;
                                arrowTop[0] = 25 - arrowHeight;
                                arrowBottom[0] = 25;
                                arrowLeft[1] = screenWidth + 18 - arrowWidth >> 1;
                                arrowRight[1] = screenWidth + 18 + arrowWidth >> 1;
                                arrowTop[1] = lineY;
                                arrowBottom[1] = lineY + arrowHeight;
                                if (scrollRow != 0) {
                                    drawIcon(graphics, screenWidth + 18 >> 1, 25, 11, 33);
                                }
                                if (scrollRow < itemCount - visibleRows) {
                                    drawIcon(graphics, screenWidth + 18 >> 1, lineY, 10, 1);
                                }
                            } else if (currentScreen == 521) {
                                drawRecordDeal(graphics);
                            } else if (currentScreen == 527 || currentScreen == 536) {
                                drawCollectionPage(graphics);
                            } else if (currentScreen == 522) {
                                drawQuestLog(graphics);
                            } else if (currentScreen == 524) {
                                drawChart(graphics);
                            } else if (currentScreen == 523) {
                                drawSongList(graphics);
                            } else if (currentScreen != 533) {
                                if (currentScreen == 534) {
                                    drawInfoBackground(graphics, 0, 0);
                                    String title = getWord(36);
                                    selectFont(2);
                                    selectTextColors(2);
                                    drawText(graphics, title, screenWidth + 18 >> 1, 4, 17);
                                    selectFont(1);
                                    selectTextColors(0);
                                } else if (currentScreen == 535) {
                                    drawInfoBackground(graphics, 0, 0);
                                } else {
                                    miniGame.paint(graphics);
                                }
                            } else {
                                drawList(graphics, true);
                            }
                        } else {
                            switch (currentScreen) {
                                case 0:
                                    fillScreen(graphics, 0);
                                    break;
                                case 1:
                                    paintSplash(graphics, false);
                                    break;
                                case 2:
                                    fillScreen(graphics, 0);
                                    paintBackground(graphics, 0);
                                    break;
                                case 3:
                                    fillScreen(graphics, 6950406);
                                    paintBackground(graphics, 0);
                                    break;
                                case 91:
                                case 99:
                                    paintSplash(graphics, true);
                                    break;
                                default:
                                    drawList(graphics, true);
                                    break;
                            }
                        }
                    } else {
                        drawList(graphics, true);
                    }
                    int softkeyColor = currentScreen != 501 && currentScreen != 520 && currentScreen != 521 && currentScreen != 527
                            && currentScreen != 536 && currentScreen != 522 && currentScreen != 523 && currentScreen != 529
                            && currentScreen != 91 && currentScreen != 99 && currentScreen != 524 && currentScreen != 530
                            && currentScreen != 528 && currentScreen != 515 ? 0 : 2;
                    if (currentScreen == 501 && mapState == 1087 && animState[0] == 9) {
                        softkeyColor = 0;
                    }
                    if ((leftSoftkey | rightSoftkey) != 0) {
                        selectFont(3);
                        selectTextColors(softkeyColor);
                        if (leftSoftkey > 0) {
                            if (leftLabelWidth == 0) {
                                leftLabelWidth = getTextWidth(3, leftLabel);
                            }
                            paintLabel(graphics, leftLabel, leftLabelWidth, 4);
                        }
                        if (rightSoftkey > 0) {
                            if (rightLabelWidth == 0) {
                                rightLabelWidth = getTextWidth(3, rightLabel);
                            }
                            paintLabel(graphics, rightLabel, rightLabelWidth, 8);
                        }
                    }
                }
            } catch (Exception e) {
                failed = true;
                errorName = e.getClass().getName();
                e.printStackTrace();
            }
        }
        if (failed) {
            graphics.setFont(Font.getDefaultFont());
            int height = graphics.getFont().getHeight();
            graphics.setColor(16711680);
            graphics.fillRect(0, 0, GameEngine.getGameWidth(), height * 3);
            graphics.setColor(0);
            graphics.fillRect(5, 5, GameEngine.getGameWidth() - 10, height * 3 - 10);
            graphics.setColor(0);
            graphics.drawRect(0, 0, GameEngine.getGameWidth() - 1, height * 3 - 1);
            graphics.setColor(16711680);
            graphics.drawString(new StringBuffer().append("Error: ").append(currentScreen).append(": ").append(startupStep)
                    .toString(), 12, 12, 20);
            if (errorName != null) {
                graphics.drawString(errorName, 12, height + 12, 20);
            }
        }
    }

    private void loadScript() {
        balanceValues = new int[143];
        try {
            InputStream resourceAsStream = "".getClass().getResourceAsStream("/script.bin");
            DataInputStream stream = new DataInputStream(resourceAsStream);
            short count = stream.readShort();
            for (int n = 0; n < count; n++) {
                balanceValues[n] = stream.readShort();
            }
            eventCount = stream.readShort();
            eventRecords = new short[eventCount][];
            for (int n = 0; n < eventCount; n++) {
                short length = stream.readShort();
                eventRecords[n] = new short[length];
                for (int k = 0; k < length; k++) {
                    eventRecords[n][k] = stream.readShort();
                }
            }
            stream.close();
            resourceAsStream.close();
        } catch (IOException e) {}
        int length = placeX.length;
        placeDrawOrder = new int[length];
        // insertion sort of the place indices by their map y
        for (int n = 0; n < length; n++) {
            placeDrawOrder[n] = n;
            if (n > 0) {
                short y = placeY[n];
                for (int k = n - 1; k >= 0 && placeY[placeDrawOrder[k]] > y; k--) {
                    placeDrawOrder[k + 1] = placeDrawOrder[k];
                    placeDrawOrder[k] = n;
                }
            }
        }
    }



    public final void tick(int deltaTime) {
        if (this.failed) {
            return;
        }
        try {
            synchronized (lock) {
                // End a timed session after ten minutes.
                if (demoClockRunning && GameCanvas2.isDemo) {
                    if (startTime == 0L) {
                        startTime = System.currentTimeMillis();
                    }

                    if (elapsedTime > 600000L && !demoEnded) {
                        this.switchTo(80);
                    } else {
                        elapsedTime = System.currentTimeMillis() - startTime;
                    }
                }

                totalTickTime += deltaTime;
                if (waitTimer > 0) {
                    waitTimer -= deltaTime;
                    if (waitTimer < 0) {
                        waitTimer = 0;
                    }

                    if (currentScreen != 91 && (this.keysPressed & 32) != 0) {
                        waitTimer = 0;
                    }
                }

                if (currentScreen == 103 || currentScreen == 102) {
                    if ((this.keysPressed & 262144) != 0 && super.rightSoftkey == 9) {
                        this.switchTo(145);
                        return;
                    }

                    if ((this.keysPressed & 1048576) != 0) {
                        this.switchTo(145);
                        return;
                    }
                }

                if (currentScreen >= 500 && (this.keysPressed & 262144) != 0 && super.rightSoftkey == 8) {
                    this.resetInput();
                    if (!this.textLines.isEmpty()) {
                        int n = this.textLines.size();
                        this.savedTextLines = new Vector(n);

                        for (int i = 0; i < n; i++) {
                            this.savedTextLines.addElement((String) this.textLines.elementAt(i));
                        }
                    }

                    if (miniGame == null) {
                        savedScreen = 501;
                        this.openScreen(103);
                        return;
                    }

                    savedScreen = currentScreen;
                    this.saveSoftkeys();
                    this.openScreen(102);
                }

                if (currentScreen == 151) {
                    this.resetState();
                    this.switchTo(100);
                } else if (currentScreen == 155) {
                    this.loadingStep++;
                    if (this.loadingStep == 0) {
                        this.releaseAsset(70);
                    }

                    this.releaseAsset(68);
                    this.releaseAsset(69);
                    if (this.loadingStep > this.loadingStepCount) {
                        currentScreen = nextState;
                        if (nextState == 501) {
                            if (this.recenterOnLoad) {
                                this.moveToSelectedPlace();
                                this.travelPending = false;
                                this.recenterOnLoad = false;
                            }

                            this.hintTimer = 0;
                            this.runState(1001);
                        } else {
                            miniGame.beginPlay();
                        }
                    } else if (nextState == 501) {
                        this.loadMapAssets(this.loadingStep);
                    } else {
                        miniGame.loadStep(this.loadingStep);
                    }
                } else if (currentScreen >= 500) {
                    if (currentScreen == 501) {
                        // Record a trail of recent cursor positions.
                        ++this.frameTick;
                        if (this.frameTick % 2 == 0) {
                            this.trail[this.trailIndex] = this.mapCursorX + this.tileCol * 43 - this.offsetX + randomRange(-15, 20);
                            if (!this.cursorMoved) {
                                this.trail[this.trailIndex] = -10000;
                            }

                            ++this.trailIndex;
                            this.trail[this.trailIndex] = this.mapCursorY + this.tileRow * 43 - this.offsetY + randomRange(-15, 20);
                            ++this.trailIndex;
                            if (this.trailIndex >= TRAIL_LEN) {
                                this.trailIndex = 0;
                            }
                        }

                        if (this.frameTick >= 10) {
                            this.frameTick = 0;
                        }

                        if (mapState == 1021) {
                            this.handleSongListKeys();
                        } else {
                            ++this.mapTickCount;
                            int n1;
                            int n2;
                            switch (mapState) {
                                case 1001:
                                    boolean moved = false;
                                    if (this.tooltipSlideMode != 0) {
                                        --this.tooltipSlideStep;
                                        if (this.tooltipSlideStep == 0) {
                                            this.tooltipSlideMode = 0;
                                            this.marqueeOffset = 0;
                                        }
                                    } else if (this.tooltipOverflow > 0) {
                                        ++this.marqueeOffset;
                                        if (this.marqueeOffset > this.tooltipOverflow + 3) {
                                            this.marqueeOffset = -3;
                                        }
                                    }

                                    if (this.hintTimer != -1) {
                                        ++this.hintTimer;
                                        if (this.hintTimer >= 36) {
                                            if (GameEngine.pointerUsed) {
                                                this.hintTimer = 36;
                                            } else {
                                                this.hintTimer = -1;
                                            }
                                        }
                                    }

                                    int n4;
                                    int n5;
                                    int n6;
                                    if ((this.keysPressed & 135200) != 0) {
                                        if (selectedPlace > -1) {
                                            n1 = this.mapCursorX + this.tileCol * 43 - this.offsetX;
                                            n2 = this.mapCursorY + this.tileRow * 43 - this.offsetY;
                                            n4 = placePixelX(selectedPlace);
                                            n5 = placePixelY(selectedPlace);
                                            n6 = placeTable[selectedPlace][0];
                                            if (n1 > n4 && n2 > n5 && n1 < n4 + placeKindTable[n6][0] && n2 < n5 + placeKindTable[n6][1]) {
                                                this.runState(1002);
                                            }
                                        }
                                    } else if ((this.keysPressed & 1024) != 0) {
                                        this.runState(1085);
                                    } else if ((this.keysPressed & 2048) != 0 && this.gameState.openDistricts > 0) {
                                        this.runState(1003);
                                    } else if (GameEngine.pointerUsed && this.hitRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight - 16)) {
                                        this.mapCursorX = this.pointerX;
                                        this.mapCursorY = this.pointerY;
                                        if (this.mapCursorX > GameCanvas2.screenWidth - 3 - 3) {
                                            this.mapCursorX = GameCanvas2.screenWidth - 3 - 3;
                                        }

                                        if (this.mapCursorY < 36) {
                                            this.mapCursorY = 36;
                                        }

                                        moved = true;
                                    }

                                    if (GameEngine.pointerUsed || (this.keysHeld & 8196) != 0) {
                                        if (this.mapCursorY < GameCanvas2.screenHeight + 36 >> 2 && this.tileRow * 43 - this.offsetY > mapTopEdge(this.tileCol * 43 - this.offsetX + GameCanvas2.screenWidth)) {
                                            this.offsetY += 3;
                                            if (this.offsetY > 0) {
                                                this.offsetY -= 43;
                                                --this.tileRow;
                                                this.drawMap(0, -1);
                                            }

                                            moved = true;
                                        } else if ((this.keysHeld & 8196) != 0 && this.mapCursorY > 36) {
                                            this.mapCursorY -= 3;
                                            moved = true;
                                        }
                                    }

                                    if (GameEngine.pointerUsed || (this.keysHeld & 33024) != 0) {
                                        if (this.mapCursorY > (GameCanvas2.screenHeight >> 2) * 3 && GameCanvas2.screenHeight - 8 - this.offsetY < (8 - this.tileRow) * 43) {
                                            this.offsetY -= 3;
                                            if (this.offsetY + this.visibleTileRows * 43 < GameCanvas2.screenHeight) {
                                                this.offsetY += 43;
                                                ++this.tileRow;
                                                this.drawMap(0, 1);
                                            }

                                            moved = true;
                                        } else if ((this.keysHeld & 33024) != 0 && this.mapCursorY < GameCanvas2.screenHeight - 16) {
                                            this.mapCursorY += 3;
                                            moved = true;
                                        }
                                    }

                                    if (GameEngine.pointerUsed || (this.keysHeld & 65552) != 0) {
                                        if (this.mapCursorX < GameCanvas2.screenWidth >> 2 && this.tileCol * 43 - this.offsetX > 0) {
                                            this.offsetX += 3;
                                            if (this.offsetX > 0) {
                                                this.offsetX -= 43;
                                                --this.tileCol;
                                                this.drawMap(-1, 0);
                                            }

                                            moved = true;
                                        } else if ((this.keysHeld & 65552) != 0 && this.mapCursorX > 0) {
                                            this.mapCursorX -= 3;
                                            moved = true;
                                        }
                                    }

                                    if (GameEngine.pointerUsed || (this.keysHeld & 16448) != 0) {
                                        if (this.mapCursorX > (GameCanvas2.screenWidth >> 2) * 3 && this.tileCol * 43 - this.offsetX + GameCanvas2.screenWidth < mapRightEdge(this.tileRow * 43 - this.offsetY)) {
                                            this.offsetX -= 3;
                                            if (this.offsetX + this.visibleTileCols * 43 < GameCanvas2.screenWidth) {
                                                this.offsetX += 43;
                                                ++this.tileCol;
                                                this.drawMap(1, 0);
                                            }

                                            moved = true;
                                        } else if ((this.keysHeld & 16448) != 0 && this.mapCursorX < GameCanvas2.screenWidth - 3 - 3) {
                                            this.mapCursorX += 3;
                                            moved = true;
                                        }
                                    }

                                    this.cursorMoved = moved;
                                    if (moved) {
                                        this.updateHover();
                                    }

                                    if (this.gameState.finished) {
                                        this.runState(1093);
                                    }
                                    break;
                                case 1003:
                                    if (this.cursorTimer > 0) {
                                        --this.cursorTimer;
                                    }

                                    n2 = 1;
                                    n1 = 0;
                                    if (this.gameState.openDistricts == 3) {
                                        if (this.districtRow == 0) {
                                            n2 = 0;
                                        }

                                        if (this.districtCol == 1) {
                                            n1 = 1;
                                        }
                                    }

                                    if (this.gameState.openDistricts == 2) {
                                        n1 = 0;
                                        n2 = 0;
                                    } else if (this.gameState.openDistricts < 2) {
                                        n2 = 0;
                                        n1 = 1;
                                    }

                                    if ((this.keysPressed & 8196) > 0) {
                                        if (this.districtRow > n1) {
                                            --this.districtRow;
                                        } else {
                                            this.cursorTarget = this.districtCol + 3 * (this.districtRow - 1);
                                            this.cursorTimer = 12;
                                        }
                                    } else if ((this.keysPressed & 33024) > 0) {
                                        if (this.districtRow < 1) {
                                            ++this.districtRow;
                                        }
                                    } else if ((this.keysPressed & 65552) > 0) {
                                        if (this.districtCol > 0) {
                                            --this.districtCol;
                                        }
                                    } else if ((this.keysPressed & 16448) > 0) {
                                        if (this.districtCol < n2) {
                                            ++this.districtCol;
                                        } else {
                                            this.cursorTarget = this.districtCol + 1 + 3 * this.districtRow;
                                            this.cursorTimer = 12;
                                        }
                                    } else if ((this.keysPressed & 1312768) != 0) {
                                        this.cursorTarget = 0;
                                        this.cursorTimer = 0;
                                        this.runState(1001);
                                    } else if ((this.keysPressed & 135200) != 0) {
                                        this.mapCursorX = GameCanvas2.screenWidth >> 1;
                                        this.mapCursorY = GameCanvas2.screenHeight >> 1;
                                        this.centerViewAt(86 + this.districtCol * 172, 86 + this.districtRow * 172);
                                        this.updateHover();
                                        this.cursorTarget = 0;
                                        this.cursorTimer = 0;
                                        this.runState(1001);
                                    }
                                    break;
                                case 1053:
                                case 1054:
                                    if (isIdle() || (this.keysPressed & 135200) != 0) {
                                        this.runState(1001);
                                    }
                                    break;
                                case 1085:
                                    if (this.deltaTimer > 0) {
                                        --this.deltaTimer;
                                    }

                                    if ((this.keysPressed & 1024) != 0) {
                                        this.runState(1001);
                                    } else {
                                        this.handleMenuKeys();
                                    }
                                    break;
                                case 1087:
                                    n1 = this.animState[0];
                                    if ((this.keysPressed & 135200) != 0) {
                                        if (n1 == 7) {
                                            if (nextState >= 1000) {
                                                this.runState(nextState);
                                            } else {
                                                this.switchTo(nextState);
                                            }
                                        } else {
                                            if (n1 == 8) {
                                                this.cursorTarget = 0;
                                                this.cursorTimer = 0;
                                                SpriteSheet.releaseFrameData(10);
                                                this.extraSprite = null;
                                                SpriteSheet.releaseFrameData(12);
                                                this.burstSprite = null;
                                            }

                                            if (n1 == 6) {
                                                this.resetDayClock();
                                            }

                                            this.runState(1001);
                                        }
                                    } else {
                                        label164:
                                        if (n1 == 1) {
                                            n2 = this.animState[1];
                                            ++this.animState[2];
                                            n6 = this.animState[2];
                                            if (n2 == 0) {
                                                if (n6 >= 8) {
                                                    ++this.animState[1];
                                                    this.animState[2] = 0;
                                                }
                                            } else if (n2 == 1) {
                                                if (n6 >= 3) {
                                                    ++this.animState[1];
                                                    this.animState[2] = 0;
                                                }
                                            } else if (n2 == 2) {
                                                if (n6 >= 3) {
                                                    ++this.animState[1];
                                                    this.animState[2] = 0;
                                                }
                                            } else if (n2 == 3) {
                                                if (n6 >= 3) {
                                                    ++this.animState[1];
                                                    this.animState[2] = 0;
                                                }
                                            } else if (n2 == 4 && n6 >= 20) {
                                                this.runState(1001);
                                            }
                                        } else if (n1 == 2) {
                                            ++this.animState[2];
                                            if (this.animState[2] >= GameCanvas2.getWord(293).length() + 6 + 32) {
                                                this.runState(1001);
                                            }
                                        } else {
                                            if (n1 != 3 && n1 != 4) {
                                                if (n1 == 6) {
                                                    if (isIdle()) {
                                                        this.resetDayClock();
                                                        this.runState(1001);
                                                    } else {
                                                        if (this.animState[1] >= 0) {
                                                            ++this.animState[1];
                                                        }

                                                        if (this.animState[2] >= 0) {
                                                            ++this.animState[2];
                                                        }

                                                        if (this.animState[1] >= floatPathX.length << 1) {
                                                            this.animState[1] = -1;
                                                        }

                                                        if (this.animState[2] >= floatPathX.length << 1) {
                                                            this.animState[2] = -1;
                                                        }

                                                        if (this.animState[1] == 16) {
                                                            this.animState[2] = 0;
                                                        }

                                                        if (this.animState[2] == 16) {
                                                            this.animState[1] = 0;
                                                        }

                                                        if (this.frameTick % 8 == 0) {
                                                            this.frameTick = 0;
                                                            this.bedIconIndex = randomRange(0, bedIconFrames.length);
                                                        }
                                                    }
                                                } else if (n1 == 7) {
                                                    ++this.animState[2];
                                                    n6 = this.animState[2];
                                                    n1 = GameCanvas2.screenWidth - n6 * this.gameState.travelSpeed * 3 * 20 / 12;
                                                    if (n1 > GameCanvas2.screenWidth / 3) {
                                                        n2 = (n1 - GameCanvas2.screenWidth / 3) / (this.gameState.travelSpeed * 3 * 20 / 12) + 1;
                                                        n4 = this.travelArc / n2;
                                                        n5 = this.travelMinutes / n2;
                                                        this.angle += n4;
                                                        this.travelArc -= n4;
                                                        this.travelMinutes -= n5;
                                                        this.gameState.advanceClock(n5);
                                                        ++this.animState[1];
                                                        if (this.animState[1] >= 4) {
                                                            this.animState[1] = 0;
                                                        }
                                                    } else if (n1 <= GameCanvas2.screenWidth / 3 - 6 * (this.gameState.travelSpeed * 3 * 20 / 12)) {
                                                        if (nextState >= 1000) {
                                                            this.runState(nextState);
                                                        } else {
                                                            this.switchTo(nextState);
                                                        }
                                                    }
                                                } else if (n1 == 8) {
                                                    ++this.animState[2];
                                                    if (this.animState[2] > 14) {
                                                        SpriteSheet.releaseFrameData(10);
                                                        this.extraSprite = null;
                                                        SpriteSheet.releaseFrameData(12);
                                                        this.burstSprite = null;
                                                        this.runState(1001);
                                                        this.cursorTarget = 0;
                                                        this.cursorTimer = 0;
                                                    } else {
                                                        this.cursorTarget = randomRange(-2, 3);
                                                        this.cursorTimer = randomRange(-2, 3);
                                                    }
                                                } else if (n1 == 9) {
                                                    ++this.animState[2];
                                                    n6 = this.animState[2] - 12;
                                                    if (n6 > 0) {
                                                        n4 = n6 * -10 + (n6 * 5 * n6 >> 1);
                                                        if (n4 > 69) {
                                                            this.runState(1001);
                                                        }
                                                    }
                                                }
                                                break label164;
                                            }

                                            ++this.animState[2];
                                            if (this.animState[2] >= 44) {
                                                this.runState(1001);
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    this.handleMenuKeys();
                                    break;
                            }
                        }
                    } else if (miniGame != null) {
                        miniGame.update(deltaTime);
                    } else if (currentScreen == 523) {
                        if (parentScreen == 533) {
                            this.backAction = parentScreen;
                        }

                        this.handleSongListKeys();
                    } else if (currentScreen != 527 && currentScreen != 536) {
                        this.handleMenuKeys();
                    } else {
                        int n = this.gameState.collectionPage;
                        int n1 = !this.softKeysOnly ? 1310720 : 262144;
                        if ((this.keysPressed & n1) != 0) {
                            if (this.backAction >= 1000) {
                                currentScreen = 501;
                                this.runState(this.backAction);
                            } else {
                                this.switchTo(this.backAction);
                            }
                        } else if ((this.keysPressed & 65552) != 0) {
                            --this.gameState.collectionPage;
                        } else if ((this.keysPressed & 16448) != 0) {
                            ++this.gameState.collectionPage;
                        }

                        int n2 = 0;
                        int n3 = 9;
                        if (currentScreen != 527) {
                            n2 = 10;
                            n3 = 21;
                        }

                        if (this.gameState.collectionPage < n2) {
                            this.gameState.collectionPage = n2;
                        }

                        if (this.gameState.collectionPage > n3) {
                            this.gameState.collectionPage = n3;
                        }

                        if (this.gameState.collectionPage != n) {
                            this.setLinesFromText(GameCanvas2.getWord(141 + this.gameState.collectionPage));
                        }
                    }
                } else {
                    switch (currentScreen) {
                        case 0:
                            this.switchTo(1);
                            break;
                        case 1:
                            // Loading runs one step per tick.
                            switch (startupStep) {
                                case 0:
                                    this.loadMusic();
                                    startupStep++;
                                    break;
                                case 1:
                                    if (!this.loadGame()) {
                                        this.gameState = null;
                                    }
                                    startupStep++;
                                    break;
                                case 2:
                                    SpriteSheet.loadResource("/res.dat");
                                    this.sprites = new SpriteSheet[18];
                                    startupStep++;
                                    break;
                                case 3:
                                    startupStep++;
                                    break;
                                default:
                                    if (isIdle()) {
                                        background = null;
                                        (fonts = new Font2[4])[0] = new Font2("/fsmall", textFontColors);
                                        fonts[1] = new Font2("/facme", textFontColors);
                                        fonts[2] = new Font2("/fsqlr", titleFontColors);
                                        fonts[1].setSpacing(-3);
                                        fonts[1].initGlyphs();
                                        fonts[2].setSpacing(-2);
                                        fonts[3] = fonts[1];
                                        currentFont = fonts[1];
                                        this.itemTypes = new int[16];
                                        this.itemActions = new int[16];
                                        this.labels = new String[16];
                                        this.itemValues = new String[16];
                                        this.itemMinutes = new int[16];
                                        this.menuSelections = new int[21];
                                        this.itemHeight = getFontHeight(1);
                                        this.textLineHeight = getFontHeight(0);
                                        this.areaY = getFontHeight(2) + 15;
                                        int bottom = GameCanvas2.screenHeight - 16;
                                        this.areaHeight = bottom - this.areaY;
                                        this.listPanelWidth = GameCanvas2.screenWidth - 28;
                                        this.listPanelX = GameCanvas2.screenWidth - this.listPanelWidth >> 1;
                                        this.defaultAreaY = this.areaY + 5;
                                        this.defaultAreaHeight = bottom - this.defaultAreaY;
                                        this.pageWrapWidth = GameCanvas2.screenWidth - GameCanvas2.screenWidth / 3;
                                        this.switchTo(2);
                                    }
                                    break;
                            }
                            break;
                        case 2:
                            switch (startupStep) {
                                case 0:
                                    this.loadScript();
                                    startupStep++;
                                    break;
                                default:
                                    if (isIdle()) {
                                        this.switchTo(3);
                                    }
                                    break;
                            }
                            break;
                        case 3:
                            switch (startupStep) {
                                case 0:
                                    if (!BoxALMidlet.gcDisabled) {
                                        System.gc();
                                    }
                                    startupStep++;
                                    break;
                                case 1:
                                    this.loadImage(70);
                                    startupStep++;
                                    break;
                                default:
                                    if (isIdle()) {
                                        textGroup = 0;
                                        GameEngine.loadTexts("/language", textGroup);
                                        if (this.languageIndex < 0) {
                                            this.languageIndex = 0;
                                        }
                                        this.refreshTexts();
                                        this.switchTo(10);
                                    }
                                    break;
                            }
                            break;
                        case 10:
                            if ((this.keysPressed & 131072) != 0) {
                                if (this.soundOn == 0) {
                                    this.soundOn = 1;
                                }
                                if (GameCanvas2.soundAvailable) {
                                    SongPlayer.setSoundOn(this.soundOn != 0);
                                }
                            } else if ((this.keysPressed & 262144) != 0) {
                                this.soundOn = 0;
                                if (GameCanvas2.soundAvailable) {
                                    SongPlayer.setSoundOn(this.soundOn != 0);
                                }
                            }
                            this.handleMenuKeys();
                            break;
                        case 15:
                            if ((this.keysPressed & 1310720) != 0) {
                                GameCanvas2.exitRequested = true;
                                break;
                            }
                            this.handleMenuKeys();
                            break;
                        case 80:
                            this.handleMenuKeys();
                            if (isIdle()) {
                                this.switchTo(91);
                            }
                            break;
                        case 91:
                            if (GameCanvas2.hasExitUpsell) {
                                this.handleMenuKeys();
                            }
                            if (isIdle()) {
                                this.switchTo(99);
                            }
                            break;
                        default:
                            this.handleMenuKeys();
                            break;
                    }
                }
            }
        } catch (Throwable t) {
            this.failed = true;
            this.errorName = t.getClass().getName();
            if (this.errorName != null && this.errorName.startsWith("java.lang.")) {
                this.errorName = this.errorName.substring("java.lang.".length());
            }

            t.printStackTrace();
        }

    }























 // default "none"

    protected final void handlePointerPress() {
        if ((super.leftSoftkey > 0)
                && hitRect(0, GameCanvas2.screenHeight + 5 - 16, GameCanvas2.screenWidth / 3, GameCanvas2.screenHeight)) {
            GameCanvas2.pendingCommand = 131072;
            return;
        }
        if ((super.rightSoftkey > 0)
                && hitRect(GameCanvas2.screenWidth - rightLabelWidth, GameCanvas2.screenHeight - 11,
                        GameCanvas2.screenWidth, GameCanvas2.screenHeight)) {
            GameCanvas2.pendingCommand = 262144;
            return;
        }
        if (hintTimer >= 0
                && hitRect(0, GameCanvas2.screenHeight - hintOffsetY, hintTextWidth + 5,
                        GameCanvas2.screenHeight - hintOffsetY + 10 + 5)) {
            GameCanvas2.pendingCommand = 1024;
            return;
        }
        if (hintTimer >= 0
                && gameState.openDistricts > 0
                && hitRect(GameCanvas2.screenWidth - (hintTextWidth + 5), GameCanvas2.screenHeight - hintOffsetY, GameCanvas2.screenWidth
                        - (hintTextWidth + 5) + hintTextWidth + 5, GameCanvas2.screenHeight - hintOffsetY + 10 + 5)) {
            GameCanvas2.pendingCommand = 2048;
            return;
        }
        if ((currentScreen == 523)
                || ((currentScreen == 501) && (mapState == 1021))) {
            if ((cursorRow > firstSongRow)
                    && hitRect(arrowLeft[0], arrowTop[0], arrowRight[0], arrowBottom[0])) {
                GameCanvas2.pendingCommand = 8196;
            } else if ((lastSongRow > cursorRow)
                    && hitRect(arrowLeft[1], arrowTop[1], arrowRight[1], arrowBottom[1])) {
                GameCanvas2.pendingCommand = 33024;
            }
            int row = topSongRow;
            int rowCount = cursorRow;
            while (row < 5) {
                if ((GameCanvas2.pendingCommand != 0)
                        || (rowCount != cursorRow)
                        || (itemBottom[row] == 0)) {
                    break;
                }
                if (hitRect(itemLeft[row], itemTop[row], itemRight[row], itemBottom[row])) {
                    if (row == cursorRow) {
                        GameCanvas2.pendingCommand = 4128;
                    } else {
                        cursorRow = row;
                    }
                }
                row++;
            }
        } else if ((currentScreen != 527) && (currentScreen != 536)) {
            if ((miniGame == null)
                    || (messageShown)
                    || ((currentScreen != 513)
                            && (currentScreen != 516)
                            && (currentScreen != 510)
                            && (currentScreen != 511)
                            && (currentScreen != 514)
                            && (currentScreen != 532)
                            && (currentScreen != 515))) {
                if (mapState == 1003) {
                    int startX = (GameCanvas2.screenWidth - 69) >> 1;
                    int startY = ((((GameCanvas2.screenHeight - 69) - 5) - 10) + getFontHeight(2)) >> 1;
                    for (int zoneIndex = 0; zoneIndex < 4; zoneIndex++) {

                        int x0 = startX + (zoneIndex % 2) * 34;
                        int y0 = startY + (zoneIndex / 2) * 34;
                        int x1 = startX + ((zoneIndex % 2) + 1) * 34;
                        int y1 = startY + ((zoneIndex / 2) + 1) * 34;

                        if (hitRect(x0, y0, x1, y1) == true) {
                            //매핑되는 구간
                            int zone = zoneIndex;
                            System.out.println("zone:" + zone);

                            int maxCol = 1;
                            int maxRow = 0;

                            if (gameState.openDistricts == 3) {
                                if (districtRow == 0) {
                                    maxCol = 0;
                                }
                                if (districtCol == 1) {
                                    maxRow = 1;
                                }
                            }
                            if (gameState.openDistricts == 2) {
                                maxRow = 0;
                                maxCol = 0;
                            } else if (gameState.openDistricts < 2) {
                                maxCol = 0;
                                maxRow = 1;
                            }


                            if (zone < 0) {
                                continue;
                            }
                            int row = zone / 2;
                            int col = zone - (row << 1);
                            if ((row < (mapTopEdge(col) + 36) / 172)
                                    || (col > mapRightEdge(row) / 172)) {
                                cursorTarget = col + row * 3;
                                cursorTimer = 12;
                            } else if ((districtCol == col) && (districtRow == row)) {
                                GameCanvas2.pendingCommand = 4128;
                            } else {
                                districtRow = row;
                                districtCol = col;
                            }
                            if (districtCol > maxCol) {
                                districtCol = maxCol;
                            }
                            if ((districtRow > maxRow) && (maxRow != 0)) {
                                districtRow = maxRow;
                            }

                        }
                    }
                } else if ((itemCount > 0) || (messageShown) || (!textLines.isEmpty())) {
                    if ((scrollRow != 0)
                            && hitRect(arrowLeft[0], arrowTop[0], arrowRight[0], arrowBottom[0])) {
                        scrollRow--;
                    } else if (((scrollRow < itemCount - visibleRows) || (scrollRow < textLines
                            .size()
                            - visibleRows))
                            && hitRect(arrowLeft[1], arrowTop[1], arrowRight[1], arrowBottom[1])) {
                        scrollRow++;
                    }
                    int index = scrollRow;
                    int visibleIndex = 0;
                    int previousSelection = selectedItem;
                    while ((itemCount > 0)
                            && (index < scrollRow + visibleRows)
                            && (index < itemCount)
                            && (GameCanvas2.pendingCommand == 0)
                            && (previousSelection == selectedItem)) {
                        if ((currentScreen != 501)
                                && (currentScreen != 515)) {
                            itemLeft[index] = 0;
                            itemRight[index] = GameCanvas2.screenWidth;
                            itemTop[index] = firstRowY + itemHeight * visibleIndex + itemGap
                                    * visibleIndex;
                            itemBottom[index] = firstRowY
                                    + itemHeight
                                    * (visibleIndex + 1)
                                    + itemGap
                                    * (visibleIndex + 1);
                        }
                        if ((itemTypes[index] != 516)
                                && hitRect(itemLeft[index], itemTop[index], itemRight[index], itemBottom[index])) {
                            if (index == selectedItem) {
                                GameCanvas2.pendingCommand = 4128;
                            } else {
                                selectedItem = index;
                                if (itemMinutes[selectedItem] > 0) {
                                    actionMinutes = itemMinutes[selectedItem];
                                    actionArc = angleFromMinutes(itemMinutes[selectedItem]);
                                }
                            }
                        }
                        index++;
                        visibleIndex++;
                    }
                } else if ((mapState == 1001) &&
                        (GameEngine.pointerUsed) &&
                        hitRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight - 16 - 5)) {
                    mapCursorX = pointerX;
                    mapCursorY = pointerY;
                    if (mapCursorX > (GameCanvas2.screenWidth - 3) - 3) {
                        mapCursorX = (GameCanvas2.screenWidth - 3) - 3;
                    }

                    if (mapCursorY < 36) {
                        mapCursorY = 36;
                    }
                    int previousTile = selectedPlace;
                    updateHover();
                    if ((selectedPlace > -1) && (selectedPlace == previousTile)) {
                        int screenX = pointerX + (tileCol * 43) - offsetX;
                        int screenY = pointerY + (tileRow * 43) - offsetY;
                        int tileLeft = placePixelX(selectedPlace);
                        int tileTop = placePixelY(selectedPlace);
                        int cell = placeTable[selectedPlace][0];
                        if ((screenX > tileLeft)
                                && (screenY > tileTop)
                                && (screenX < tileLeft + placeKindTable[cell][0])
                                && (screenY < tileTop + placeKindTable[cell][1])) {
                            runState(1002);
                        }
                    }
                }
            } else {
                miniGame.press();
            }
        } else {
            if (hitRect(arrowLeft[0], arrowTop[0], arrowRight[0], arrowBottom[0])) {
                GameCanvas2.pendingCommand = 8196;
            } else if (hitRect(arrowLeft[1], arrowTop[1], arrowRight[1], arrowBottom[1])) {
                GameCanvas2.pendingCommand = 33024;
            }
            if (hitRect(arrowLeft[2], arrowTop[2], arrowRight[2], arrowBottom[2])) {
                GameCanvas2.pendingCommand = 16448;
            } else if (hitRect(arrowLeft[3], arrowTop[3], arrowRight[3], arrowBottom[3])) {
                GameCanvas2.pendingCommand = 65552;
            }
        }
    }

    protected final void updateScroll() {
        if ((miniGame != null) && ((currentScreen == 513)
                || (currentScreen == 516)
                || (currentScreen == 510)
                || (currentScreen == 511))) {
            return;
        }
        if (!messageShown && (itemCount <= 0 || visibleRows >= itemCount) && textLines.isEmpty()) {
            return; // nothing to scroll
        }
        if (!touchedIn(scrollAreaLeft, scrollAreaTop, scrollAreaRight, scrollAreaBottom)) {
            return;
        }
        if (super.dragOffset >= scrollStep) {
            if (scrollRow > 0) {
                scrollRow--;
            }
            super.dragOffset -= scrollStep;
        } else if (super.dragOffset <= -scrollStep) {
            if (((itemCount <= 0 || visibleRows >= itemCount) || (scrollRow >=
                    itemCount - visibleRows))
                    && ((!messageShown && textLines.isEmpty()) || (scrollRow >= textLines.size()
                    - visibleRows))) {
            } else {
                scrollRow++;
            }
            super.dragOffset += scrollStep;
        }
    }

    protected final void suspendMiniGame() {
        if ((miniGame != null) && ((currentScreen == 513)
                || (currentScreen == 516)
                || (currentScreen == 510)
                || (currentScreen == 532)
                || (currentScreen == 511))) {
            miniGame.suspend();
        }
    }

    final void showPausedScreen() {
        saveSoftkeys();
        resetInput();
        savedScreen = currentScreen;
        openScreen(156);
    }

    private static boolean isIdle() {
        if (waitTimer > 0) {
            return false;
        }
        return true;
    }

    static void selectFont(int id) {
        currentFont = fonts[id];
    }

    final void selectTextColors(int id) {
        currentFont.selectColors(id);
    }

    static int getFontHeight(int id) {
        return fonts[id].getLineHeight();
    }

    static int getTextWidth(int id, String text) {
        return fonts[id].textWidth(text);
    }

    private static int textWidthRange(int id, String text, int start, int end) {
        return fonts[id].textWidth(text.substring(start, end));
    }

    static void drawText(Graphics g, String text, int x, int y, int anchor) {
        drawTextAligned(g, text, x, y, anchor, false);
    }

    static void drawTextAligned(Graphics g, String text, int x, int y, int anchor, boolean highlight) {
        currentFont.drawString(g, text, x, y, anchor, highlight);
    }

    static int drawWrappedText(Graphics g, String text, int x, int wrapWidth) {
        return currentFont.drawWrapped(g, text, x, 4, wrapWidth, 17, false);
    }

    public static void setLines(Vector v) {
        wrapTarget = v;
    }

    /** Splits text into lines no wider than maxWidth and appends them to items. */
    public static void wrapText(String text, int maxWidth, int font) {
        int start = 0;
        int lineStart = 0;
        int end = 0;
        char ch;
        boolean breakAfterNonSpace = false;
        while (end < text.length()) {
            ch = text.charAt(end);

            if (ch <= ' ' || ch == '|') {
                if (ch >= ' ' && ch != '|') {
                    if (end == start) {
                        end++;
                        lineStart = end;
                        start = end;
                        continue;
                    }
                } else {
                    breakAfterNonSpace = true;
                }
                int wrapEnd = end;
                int result = textWidthRange(font, text, start, end);
                while (result > maxWidth) {
                    if (start == lineStart) {
                        while (textWidthRange(font, text, start, end) > maxWidth && end > start) {
                            end--;
                        }
                        lineStart = end;
                    }
                    addLine(text, start, lineStart);
                    start = lineStart;
                    if (text.charAt(start) == ' ') {
                        start++;
                    }
                    lineStart = end;
                    if (end > start) {
                        result = textWidthRange(font, text, start, end);
                    } else {
                        result = 0;
                    }

                    if (result == 0) {
                        breakAfterNonSpace = false;
                    }
                }

                lineStart = wrapEnd;
                if (breakAfterNonSpace) {
                    addLine(text, start, end);
                    lineStart = end + 1;
                    start = end + 1;
                    breakAfterNonSpace = false;
                }

            }
            end++;
        }

        if (end > start) {
            if (textWidthRange(font, text, start, end) > maxWidth && start < lineStart) {
                addLine(text, start, lineStart);
                start = lineStart + 1;
            }
            if (start < end) {
                addLine(text, start, end);
            }
        }
    }

    private static void addLine(String text, int start, int end) {
        String line = text.substring(start, end);
        wrapTarget.addElement(line.trim());
    }

    final void switchTo(int nextScreen) {
        releaseScreen(currentScreen);
        openScreen(nextScreen);
    }

    
    
    // current screen/menu ID
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    // last selection of each menu screen 100-120
    
    
    
    // number of rows that fit on screen
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    // Switches to the given screen and builds its menu or starts its task.
    private void openScreen(int screenId) {
        int s = currentScreen;
        currentScreen = screenId;
        startupStep = 0;
        if (s >= 100 && s <= 120)
            menuSelections[s - 100] = selectedItem;
        int current = currentScreen;
        if (current == 1) {
            waitTimer = 4500;
            loadImage(0);
        } else if (current == 2) {
            waitTimer = 2000;
            setSoftkeys(0, 0);
            loadImage(1);
        } else if (current == 3) {
            waitTimer = 2000;
            loadImage(2);
        } else if (current == 10) {
            if (saveFailed)
                openMenu(null, 4, 5, 15, 15);
            else
                openMenu(null, 4, 5, 100, 100);
            softKeysOnly = true;
            appendTextById(470);
            layoutItems();
        } else if (current == 15) {
            openMenu(null, 6, 2, 100, 0);
            appendTextById(471);
            layoutItems();
        }
        switch (current) {
            case 90:
                openMenuById(52, 4, 5, GameCanvas2.isDemo ? 80 : 91, 100);
                softKeysOnly = true;
                appendTextById(130);
                layoutItems();
                break;
            case 100:
                resetInput();
                loadImage(70);
                openMenu(null, 1, 2, 0, 90);
                parentScreen = 100;
                if (gameState != null && !GameCanvas2.isDemo)
                    addItemById(512, 44, 143);
                addItemById(512, 45, 140);
                addItemById(512, 47, 101);
                addItemById(512, 48, 104);
                addItemById(512, 49, 30);
                if (GameCanvas2.hasBonus)
                    addItemById(512, GameCanvas2.upsellTextId, 81);
                if (GameCanvas2.hasRare)
                    addItemById(512, GameCanvas2.upsellTextId, 70);
                addItemById(512, 52, 90);
                layoutItems();
                menuSong++;
                if (menuSong >= 5) {
                    menuSong = 0;
                }
                playMenuMusic(menuSong);
                break;
            case 101:
                openMenuById(47, 0, 3, 0, parentScreen);
                if (GameCanvas2.soundAvailable) {
                    addItemById(1537, 54, 1);
                    itemValues[itemCount - 1] = GameCanvas2.getWord(57 + soundOn);
                }
                if (gameState != null)
                    addItemById(512, 56, 152);
                layoutItems();
                break;
            case 102:
                loadImage(70);
                openMenuById(68, 1, 9, 0, 0);
                parentScreen = 102;
                addItemById(512, 60, 145);
                addItemById(512, 47, 101);
                addItemById(512, 48, 104);
                addItemById(512, 61, 150);
                layoutItems();
                break;
            case 103:
                loadImage(70);
                openMenuById(297, 1, 9, 0, 0);
                parentScreen = 103;
                addItemById(512, 60, 145);
                addItemById(512, 235, 533);
                addItemById(512, 47, 101);
                addItemById(512, 48, 104);
                addItemById(512, 59, 150);
                layoutItems();
                break;
            case 140:
                if (gameState != null && !GameCanvas2.isDemo) {
                    openMenuById(45, 4, 5, 516, 100);
                    softKeysOnly = true;
                    appendTextById(64);
                    layoutItems();
                    break;
                }
                currentScreen = 516;
                // falls through
            case 516:
                resetMenu();
                gameState = null;
                setMusicOn(false);
                miniGameMode = 6;
                resetState();
                miniGame = new GameScene(this);
                showLoadingScreen(8);
                break;
            case 142:
                if (miniGame != null)
                    miniGame.suspend();
                selectedPlace = gameState.location;
                switchTo(501);
                break;
            case 143:
                setMusicOn(false);
                loadImage(70);
                selectedPlace = gameState.location;
                travelArc = 0;
                travelMinutes = 0;
                setMapMode(gameState.openDistricts);
                if (gameState.questEvent >= 0) {
                    gameState.loadQuestParts(eventRecords[gameState.questEvent]);
                }
                switchTo(501);
                if (gameState.dayOver || gameState.needsSleep || gameState.awakened) {
                    angle = 360;
                } else {
                    if (gameState.hour < 8) {
                        gameState.hour = 8;
                    } else {
                        angle = angleFromMinutes((gameState.hour - 8) * 60 + gameState.minute);
                    }
                }
                recenterOnLoad = true;
                break;
            case 145:
                releaseScreen(102);
                resetMenu();
                resetInput();
                if (s == 102 || s == 156) {
                    currentScreen = savedScreen;
                    restoreSoftkeys();
                    if (savedTextLines != null) {
                        textLines.removeAllElements();
                        textLines = null;
                        textLines = savedTextLines;
                        savedTextLines = null;
                    }
                    layoutLabels();
                } else {
                    currentScreen = 501;
                    restoreSoftkeys();
                    if (mapState == 1001 || mapState == 1085) {
                        runState(mapState);
                    }
                }
                break;
            case 150:
                if (s == 102) {
                    openMenuById(61, 4, 5, 151, s);
                    appendTextById(63);
                } else {
                    openMenuById(59, 4, 5, 151, s);
                    appendTextById(62);
                }
                softKeysOnly = true;
                layoutItems();
                break;
            case 151:
                if (savedScreen == 501) {
                    saveGame();
                } else {
                    if (savedScreen == 516) {
                        queueSleep();
                    } else if (savedScreen == 513) {
                        if (miniGameMode == 3 || miniGameMode == 4) {
                            applyInterviewResult(0);
                        } else if (miniGameMode == 1) {
                            int weightBefore = gameState.getWeight();
                            int coinsBefore = gameState.coins;
                            gameState.clearAction();
                            weightDelta = gameState.getWeight() - weightBefore;
                            coinsDelta = gameState.coins - coinsBefore;
                            deltaTimer = 36;
                            queuedState = 1085;
                        } else if (miniGameMode != 8) {
                            applyGigResult(0, 0, 0, 0);
                        }
                    } else if (savedScreen == 510) {
                        applyRehearsalResult(0, 0);
                    }
                    releaseScreen(savedScreen);
                    exitScreen();
                }
                break;
            case 152:
                openMenuById(56, 4, 5, 153, 101);
                softKeysOnly = true;
                appendTextById(453);
                layoutItems();
                break;
            case 153:
                if (gameState != null)
                    gameState.resetTips();
                openMenuById(56, 6, 0, 101, 0);
                appendTextById(454);
                layoutItems();
                break;
            case 156:
                loadImage(70);
                openMenu(null, 6, 0, 145, 0);
                appendTextById(467);
                layoutItems();
                break;
            case 520:
                openMenu(null, 0, 3, 0, parentScreen);
                itemCount = 5;
                scrollRow = 0;
                visibleRows = (screenHeight - 25) / 18;
                selectedItem = -1;
                break;
            case 521: {
                openMenu(null, 0, 3, 0, parentScreen);
                int savedY = textWrapWidth;
                textWrapWidth = screenWidth - 18 - 5;
                if (gameState.getSignedLabel() <= 0) {
                    if (gameState.auditionPending) {
                        if (gameState.dealSongs != 0) {
                            setLinesFromText(GameCanvas2.getWord(443) + GameCanvas2.getWord(placeTable[gameState.labelPlace][1]));
                        } else {
                            setLinesFromText(GameCanvas2.getWord(442) + GameCanvas2.getWord(placeTable[gameState.labelPlace][1]));
                        }
                    } else {
                        setLinesFromText(GameCanvas2.getWord(306));
                    }
                }
                textWrapWidth = savedY;
                break;
            }
            case 522:
                openMenu(null, 0, 3, 0, parentScreen);
                String a;
                if (gameState.detailText != null)
                    a = gameState.detailText + "\n\n";
                else
                    a = "";
                if (gameState.statusText != null)
                    a = a + gameState.statusText;
                if (a.length() == 0)
                    a = GameCanvas2.getWord(307);
                s = textWrapWidth;
                textWrapWidth = screenWidth - 18 - 5;
                setLinesFromText(a);
                textWrapWidth = s;
                scrollRow = 0;
                visibleRows = (screenHeight - 34 - 16) / 9;
                break;
            case 523:
                resetMenu();
                loadImage(75);
                openSongList(0, 0, -1);
                break;
            case 524:
                openMenu(null, 0, 3, 0, parentScreen);
                scrollRow = 0;
                visibleRows = (screenHeight - 34) / 27;
                if (screenHeight < 128)
                    visibleRows--;
                itemCount = 10;
                selectedItem = -1;
                break;
            case 527:
            case 536: {
                openMenu(null, 0, 3, 0, parentScreen);
                gameState.collectionPage = 0;
                if (currentScreen != 527)
                    gameState.collectionPage = 10;
                int savedY = textWrapWidth;
                textWrapWidth = screenWidth - 18 - 5;
                setLinesFromText(GameCanvas2.getWord(141 + gameState.collectionPage));
                extraSprite = GameScene.acquire(7, 20);
                visibleRows = (screenHeight - 95) / 9;
                visibleRows++;
                textWrapWidth = savedY;
                break;
            }
            case 533:
                openMenuById(235, 1, 3, 0, s == 103 ? 103 : 501);
                parentScreen = 533;
                addItemById(512, 71, 527);
                addItemById(512, 74, 524);
                addItemById(512, 73, 523);
                addItemById(512, 69, 520);
                addItemById(512, 72, 522);
                addItemById(512, 75, 536);
                addItemById(512, 70, 521);
                layoutItems();
                break;
            default:
                break;
        }
        switch (current) {
            case 104:
                openMenuById(48, 0, 3, 0, parentScreen);
                if (GameCanvas2.isDemo)
                    addItemById(512, 91, 160);
                addItemById(512, 88, 179);
                addItemById(512, 65, 105);
                addItemById(512, 66, 106);
                layoutItems();
                break;
            case 160:
                openMenuById(91, 0, 3, 0, 104);
                appendTextById(95);
                layoutItems();
                break;
            case 105:
                openMenuById(65, 0, 3, 0, 104);
                addItemById(512, 67, 161);
                addItemById(512, 77, 162);
                addItemById(512, 78, 108);
                addItemById(512, 235, 107);
                layoutItems();
                break;
            case 161:
            case 162:
                openMenuById(currentScreen == 161 ? 67 : 77, 0, 3, 0, 105);
                appendTextById(96 + currentScreen - 161);
                layoutItems();
                break;
            case 107:
                openMenuById(235, 0, 3, 0, 105);
                addItemById(512, 69, 163);
                addItemById(512, 70, 164);
                addItemById(512, 71, 165);
                addItemById(512, 72, 166);
                addItemById(512, 73, 167);
                addItemById(512, 74, 168);
                layoutItems();
                break;
            case 163:
            case 164:
            case 165:
            case 166:
            case 167:
            case 168:
            case 169:
                openMenuById(69 + currentScreen - 163, 0, 3, 0, 107);
                appendTextById(98 + currentScreen - 163);
                layoutItems();
                break;
            case 108:
                openMenuById(78, 0, 3, 0, 105);
                addItemById(512, 79, 170);
                addItemById(512, 80, 171);
                addItemById(512, 82, 173);
                addItemById(512, 83, 174);
                addItemById(512, 85, 176);
                addItemById(512, 87, 178);
                layoutItems();
                break;
            case 170:
            case 171:
            case 172:
            case 173:
            case 174:
            case 175:
            case 176:
            case 177:
            case 178:
                openMenuById(79 + currentScreen - 170, 0, 3, 0, 108);
                appendTextById(105 + currentScreen - 170);
                layoutItems();
                break;
            default:
                break;
        }
        switch (current) {
            case 106:
                openMenuById(66, 0, 3, 0, 104);
                addItemById(512, 89, 180);
                addItemById(512, 90, 109);
                layoutItems();
                break;
            case 179:
                openMenuById(88, 0, 3, 0, 104);
                appendTextById(92);
                if (GameCanvas2.hasRare) {
                    appendText("\n\n" + GameCanvas2.upsellTextId);
                    appendTextById(93);
                }
                if (GameCanvas2.hasBonus) {
                    appendText("\n\n" + GameCanvas2.upsellTextId);
                    appendTextById(94);
                }
                layoutItems();
                break;
            case 180:
                openMenuById(89, 0, 3, 0, 106);
                appendTextById(114);
                layoutItems();
                break;
            case 109:
                openMenuById(90, 0, 3, 0, 106);
                addItemById(512, 169, 181);
                addItemById(512, 170, 182);
                addItemById(512, 171, 183);
                addItemById(512, 187, 196);
                addItemById(512, 188, 197);
                addItemById(512, 189, 194);
                addItemById(512, 190, 198);
                addItemById(512, 191, 195);
                addItemById(512, 485, 193);
                addItemById(512, 174, 186);
                addItemById(512, 175, 187);
                addItemById(512, 179, 191);
                addItemById(512, 177, 189);
                addItemById(512, 180, 192);
                layoutItems();
                break;
            case 181:
            case 182:
            case 183:
            case 184:
            case 185:
            case 186:
            case 187:
            case 188:
            case 189:
            case 190:
            case 191:
            case 192:
            case 193:
            case 194:
            case 195:
            case 196:
            case 197:
            case 198: {
                int titleId = 169 + currentScreen - 181;
                int textId = currentScreen - 181 + 115;
                switch (currentScreen) {
                    case 188:
                        titleId = 176;
                        break;
                    case 193:
                        titleId = 485;
                        break;
                    case 194:
                        titleId = 189;
                        break;
                    case 195:
                        titleId = 191;
                        break;
                    case 196:
                        titleId = 187;
                        textId = 122;
                        break;
                    case 197:
                        titleId = 188;
                        textId = 122;
                        break;
                    case 198:
                        titleId = 190;
                        textId = 122;
                        break;
                    default:
                        break;
                }
                openMenuById(titleId, 0, 3, 0, 109);
                appendTextById(textId);
                layoutItems();
                break;
            }
            case 30:
                openMenuById(49, 0, 3, 0, 100);
                appendText(GameCanvas2.appName + "\n");
                appendText(GameCanvas2.appVersion + "\n\n");
                appendTextById(4);
                appendTextById(5);
                appendTextById(6);
                layoutItems();
                break;
            default:
                break;
        }
        switch (current) {
            case 70:
                openMenuById(GameCanvas2.upsellTextId, 4, 5, 71, 100);
                softKeysOnly = true;
                appendTextById(131);
                layoutItems();
                break;
            case 71:
                GameCanvas2.exitRequested = true;
                GameCanvas2.openUpsellUrl();
                break;
            case 80:
                loadImage(70);
                if (GameCanvas2.hasBonus) {
                    openMenu(null, 16, 2, 71, 91);
                    softKeysOnly = true;
                    appendTextById(132);
                    appendText("\n");
                    appendTextById(133);
                    appendText("\n");
                    appendTextById(134);
                    layoutItems();
                } else {
                    openMenu(null, 0, 2, 0, 91);
                    appendTextById(132);
                    appendText("\n");
                    appendTextById(135);
                    layoutItems();
                }
                waitTimer = 10000;
                demoEnded = true;
                break;
            case 81:
                openMenu(null, 16, 3, 71, 100);
                softKeysOnly = true;
                appendTextById(132);
                appendText("\n");
                appendTextById(133);
                appendText("\n");
                appendTextById(134);
                layoutItems();
                break;
            case 91:
                saveGame();
                if (GameCanvas2.soundAvailable)
                    SongPlayer.pauseSong();
                loadImage(0);
                waitTimer = 4000;
                if (GameCanvas2.hasExitUpsell)
                    openMenu(null, 15, 2, 71, 99);
                else
                    openMenu(null, 0, 0, 0, 0);
                break;
            case 99:
                GameCanvas2.exitRequested = true;
                break;
            default:
                break;
        }
        switch (current) {
            case 501:
                resetInput();
                showLoadingScreen(5);
                if (GameCanvas2.isDemo && !demoClockRunning) {
                    demoClockRunning = true;
                }
                break;
            case 510:
                endTurn();
                if (travelPending) {
                    nextState = currentScreen;
                    currentScreen = 501;
                    animState[0] = 7;
                    runState(1087);
                } else {
                    resetState();
                    miniGameMode = 7;
                    miniGame = new GameScene(this);
                    showLoadingScreen(8);
                }
                break;
            case 531:
                endTurn();
                if (travelPending) {
                    nextState = currentScreen;
                    currentScreen = 501;
                    animState[0] = 7;
                    runState(1087);
                } else {
                    resetState();
                    miniGameMode = 9;
                    miniGame = new GameScene(this);
                    showLoadingScreen(8);
                }
                break;
            case 532:
                endTurn();
                if (travelPending) {
                    nextState = currentScreen;
                    currentScreen = 501;
                    animState[0] = 7;
                    runState(1087);
                } else {
                    resetState();
                    miniGameMode = 8;
                    miniGame = new GameScene(this);
                    showLoadingScreen(8);
                }
                break;
            case 537:
                resetState();
                miniGameMode = 10;
                miniGame = new GameScene(this);
                showLoadingScreen(8);
                break;
            case 511:
                messageShown = false;
                endTurn();
                if (travelPending) {
                    nextState = currentScreen;
                    currentScreen = 501;
                    animState[0] = 7;
                    runState(1087);
                } else {
                    resetState();
                    miniGame = new LeafLevelScreen(this);
                    showLoadingScreen(5);
                }
                break;
            case 513:
                if (s != 514 && s != 142) {
                    endTurn();
                    if (travelPending) {
                        nextState = currentScreen;
                        currentScreen = 501;
                        animState[0] = 7;
                        runState(1087);
                        break;
                    }
                    gameState.addCoins(-entryCost);
                }
                resetState();
                miniGame = new GameScene(this);
                showLoadingScreen(8);
                break;
            case 514:
                endTurn();
                if (travelPending) {
                    nextState = currentScreen;
                    currentScreen = 501;
                    animState[0] = 7;
                    runState(1087);
                } else {
                    if (placeTable[selectedPlace][0] == 11)
                        miniGameMode = 3;
                    else
                        miniGameMode = 4;
                    resetState();
                    miniGame = new CodeLockScreen(this);
                    showLoadingScreen(5);
                }
                break;
            default:
                break;
        }
    }
    
    // remembers the current screen and switches to screen 155 until the task starts
    private void showLoadingScreen(int stepCount) {
        nextState = currentScreen;
        currentScreen = 155;
        setSoftkeys(0, 0);
        loadingStep = 0;
        loadingStepCount = stepCount;
    }
    
    public final void applyLeafletingResult(int leafletScore, int leafletsThrown, boolean caughtByPolice) {
        int e = gameState.getHype();
        int d = gameState.coins;
        gameState.applyLeafleting(leafletScore, leafletsThrown);
        hypeDelta = gameState.getHype() - e;
        coinsDelta = gameState.coins - d;
        deltaTimer = 36;
        if (caughtByPolice) {
            finesDelta = gameState.finesOwed;
            gameState.addFines(gameState.getPowerLevel() * 50 * gameState.getPowerLevel());
            finesDelta = gameState.finesOwed - finesDelta;
        }
        queuedState = 1085;
    }
    
    public final void applyRehearsalResult(int rehearsalRating, int partCode) {
        gameState.applyRehearsal(rehearsalRating, selectedSongs[0], partCode);
    }
    
    public final void finishInterview(int interviewPercent) {
        gameState.setInterviewScore(interviewPercent);
        applyInterviewResult(interviewPercent);
        switchTo(501);
    }
    
    public final void applyInterviewResult(int interviewPercent) {
        int e = gameState.getHype();
        int o = gameState.getWeight();
        gameState.applyInterview(miniGameMode, interviewPercent);
        hypeDelta = gameState.getHype() - e;
        weightDelta = gameState.getWeight() - o;
        deltaTimer = 36;
        queuedState = 1083;
    }
    
    public final void applyGigResult(int gigPay, int gigPercent, int gigRating, int powerGain) {
        int n = gameState.coins;
        int k = gameState.getPower();
        gameState.applyGig(gigPay, gigPercent, gigRating, powerGain);
        powerDelta = gameState.getPower() - k;
        coinsDelta = gameState.coins - n;
        deltaTimer = 36;
        angle = 360;
        if (gigRating == 5 && gigPay != 0) {
            animState[0] = 8;
            queuedState = 1087;
        }
    }
    
    public final void queueSleep() {
        queuedState = 1068;
        tileCol = -300;
        angle = 360;
    }
    
    public final void exitScreen() {
        saveGame();
        if (gameState.finished) {
            gameState = null;
            saveGame();
            switchTo(100);
        } else
            switchTo(501);
        resetInput();
    }


  /** Discards a screen's resources. */
  private void releaseScreen(int screen)
  {
    switch (screen)
    {
      case 1:
      case 2:
      case 3:
        background = null;
        return;
      case 510:
      case 511:
      case 513:
      case 514:
      case 516:
      case 531:
      case 532:
      case 537:
        miniGame.dispose();
        miniGame = null;
        break;
      case 520:
        if (extraSprite != null)
        {
          extraSprite = null;
        }
        break;
      case 536:
      case 527:
        SpriteSheet.releaseFrameData(7);
        extraSprite = null;
        break;
    }
    SpriteSheet.releaseAll();
  }

  /** Loads a sprite sheet (index 68 and above) or the background image. */
  final void loadImage(int index)
  {
    if (index >= 68)
    {
      if (sprites[index - 68] == null)
      {
        sprites[index - 68] = GameScene.acquire(index, 0);
      }
      return;
    }
    String path = "/" + imageNames[index] + ".png";
    try
    {
      background = Image.createImage(path);
    }
    catch (Exception ex)
    {
      // Placeholder image naming the missing file
      background = null;
      background = Image.createImage(120, 40);
      Graphics graphics = background.getGraphics();
      graphics.setColor(0);
      graphics.fillRect(0, 0, 120, 40);
      graphics.setColor(0xFF00FF);
      graphics.drawString("ERR: " + path, 2, 2, 20);
    }
  }

  /** Releases a loaded sprite sheet. */
  final void releaseAsset(int index)
  {
    if (index >= 68)
    {
      int idx = index - 68;
      if (sprites[idx] != null)
      {
        sprites[idx] = null;
        SpriteSheet.releaseFrameData(idx + 68);
        GameScene.release(idx + 68);
      }
      return;
    }
  }

  /** Releases the background and all sprite sheets. */
  final void clearAssets()
  {
    background = null;
    for (int i = sprites.length - 1; i >= 0; i--)
    {
      releaseAsset(i + 68);
    }
    if (!BoxALMidlet.gcDisabled)
    {
      System.gc();
    }
  }

  /**
   * Paints the screen background and, optionally, the caption line.
   * 
   * @param graphics
   *        {@link Graphics}
   * @param showInfo
   *        <code>true</code> - also draw the caption at the top
   */
  private void paintSplash(Graphics graphics, boolean showInfo)
  {
    int inset = showInfo && GameCanvas2.showSoftkeys ? getFontHeight(3) : 0;
    fillScreen(graphics, 0xFFFFFF);
    paintBackground(graphics, inset);
    
    if (showInfo)
    {
      infoSprite = GameCanvas2.defaultInfoSprite;
      graphics.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
      selectFont(0);
      selectTextColors(2);
      int midX = GameCanvas2.screenWidth >> 1;
      drawText(graphics, GameCanvas2.getWord(0) + " " + GameCanvas2.getWord(1), midX, 0, 17);
    }
  }

  /** Paint the current background image centered. */
  private static void paintBackground(Graphics graphics, int inset)
  {
    if (background != null)
    {
      graphics.drawImage(background, GameCanvas2.screenWidth - background.getWidth() >> 1, GameCanvas2.screenHeight - inset - background.getHeight() >> 1, 20);
    }
  }

  /** Paint a label below the bottom edge, left or right aligned. */
  private static void paintLabel(Graphics graphics, String text, int labelWidth, int mode)
  {
    int labelX;
    if (mode == 4)
    {
      labelX = 2;
    }
    else
    {
      labelX = GameCanvas2.screenWidth - labelWidth - 2;
    }
    int labelY = GameCanvas2.screenHeight + 4;
    drawText(graphics, text, labelX, labelY, 36);
  }

  /**
   * Load the saved data.
   * 
   * @return <code>true</code> - If the game data was successfully loaded.
   */
  private boolean loadGame()
  {
    byte[] data = readRecord("GH3BSP-savegame");
    if (data == null)
    {
      return false;
    }
    try
    {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
      DataInputStream input = new DataInputStream(byteStream);
      if (input.readInt() != 20408)
      {
        return false;
      }
      
      cursorX = input.readInt();
      soundOn = input.readInt();
      if (GameCanvas2.soundAvailable)
      {
        SongPlayer.setSoundOn(soundOn != 0);
      }
      int cursor = input.readInt();
      cursorY = cursor;
      menuSong = input.readInt();
      if (input.readInt() > 0)
      {
        gameState = new PetState(this);
        gameState.load(input);
        if (gameState.day == 0)
        {
          gameState = null;
        }
      }
      else
      {
        gameState = null;
      }
      
      input.close();
      byteStream.close();
      return true;
    }
    catch (Exception ex)
    {
      return false;
    }
  }

  /** Lookup the menu index for a button id, or -1. */
  private int rivalIndexAt(int id)
  {
    for (int i = 0; i < buttonTable.length; i++)
    {
      if (buttonTable[i][0] == id)
      {
        return buttonTable[i][3];
      }
    }
    return -1;
  }

  /** Save the game data. */
  private void saveGame()
  {
    try
    {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(byteStream);
      output.writeInt(20408);
      output.writeInt(cursorX);
      output.writeInt(soundOn);
      output.writeInt(cursorY);
      output.writeInt(menuSong);
      
      if (gameState != null)
      {
        output.writeInt(1);
        gameState.save(output);
      }
      else
      {
        output.writeInt(0);
      }
      
      byte[] data = byteStream.toByteArray();
      output.close();
      byteStream.close();
      
      writeRecord("GH3BSP-savegame", data);
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Save the data block to the record store.
   * 
   * @param record
   *        Record name
   * @param data
   *        Data block
   * @return <code>true</code> - if the write was successful
   */
  private static boolean writeRecord(String record, byte[] data)
  {
    if (record == null || "".equals(record))
    {
      return true;
    }
    try
    {
      RecordStore store = RecordStore.openRecordStore(record, true);
      try
      {
        if (store.getNumRecords() > 0)
        {
          store.setRecord(1, data, 0, data.length);
        }
        else
        {
          store.addRecord(data, 0, data.length);
        }
      }
      finally
      {
        store.closeRecordStore();
      }
      return true;
    }
    catch (Exception ex)
    {
      saveFailed = true;
      return false;
    }
  }

  /** Read the saved data block. */
  private static byte[] readRecord(String record)
  {
    byte[] data = null;
    try
    {
      RecordStore store = RecordStore.openRecordStore(record, false);
      try
      {
        data = store.getRecord(1);
      }
      finally
      {
        store.closeRecordStore();
      }
    }
    catch (Exception ex)
    {
    }
    return data;
  }

  /** Clears the previous menu and add the new one by id. */
  private void openMenuById(int titleTextId, int leftSoftkeyId, int rightSoftkeyId, int selectDestination, int backDestination)
  {
    openMenu(GameCanvas2.getWord(titleTextId), leftSoftkeyId, rightSoftkeyId, selectDestination, backDestination);
  }

  /** Clears the previous menu and add the new one. */
  private void openMenu(String header, int leftSoftkeyId, int rightSoftkeyId, int selectDestination, int backDestination)
  {
    resetMenu();
    menuTitle = header;
    selectAction = selectDestination;
    backAction = backDestination;
    setSoftkeys(leftSoftkeyId, rightSoftkeyId);
  }

  /** Clears the menu data. */
  private void resetMenu()
  {
    firstRowY = 0;
    itemCount = 0;
    softKeysOnly = false;
    scrollRow = 0;
    selectedItem = -1;
    firstActionItem = -1;
    backAction = 0;
    selectAction = 0;
    for (int i = 0; i < 16; i++)
    {
      labels[i] = null;
      itemValues[i] = null;
      itemTypes[i] = -1;
      itemActions[i] = -1;
      itemMinutes[i] = 0;
    }
    textLines.removeAllElements();
    if (!BoxALMidlet.gcDisabled)
    {
      System.gc();
    }
  }

  /** Adds a new menu item. */
  private void addItemById(int itemType, int labelId, int itemAction)
  {
    addItem(itemType, GameCanvas2.getWord(labelId), itemAction);
  }

  /** Adds a new menu item; the first selectable one gets the cursor. */
  private void addItem(int itemType, String label, int action)
  {
    if (itemCount < 16)
    {
      itemTypes[itemCount] = itemType;
      labels[itemCount] = label;
      itemActions[itemCount] = action;
      if ((itemType & 512) != 0 && firstActionItem < 0)
      {
        selectedItem = itemCount;
        firstActionItem = itemCount;
      }
      itemCount++;
    }
  }

  /** Set the last added item's data. */
  private void setLastItemMinutes(int value)
  {
    int last = itemCount - 1;
    itemMinutes[last] = value;
  }

  /** Opens a text page from a string id. */
  private void appendTextById(int pageTextId)
  {
    appendText(GameCanvas2.getWord(pageTextId));
  }

  /** Opens a text page unless menu items are present. */
  private void appendText(String message)
  {
    if (itemCount > 0)
    {
      return;
    }
    wrapTarget = textLines;
    wrapText(message, pageWrapWidth, 0);
  }

  /** Layout the menu items. */
  private void layoutItems()
  {
    if (currentScreen >= 100 && currentScreen <= 120)
    {
      int savedSelection = menuSelections[currentScreen - 100];
      if (savedSelection >= 0 && savedSelection < itemCount && (itemTypes[savedSelection] & 512) != 0)
      {
        selectedItem = savedSelection;
      }
    }
    int areaHeight = this.areaHeight;
    int areaY = this.areaY;

    if (GameCanvas2.isDemo)
    {
      if (currentScreen == 100)
      {
        if (GameCanvas2.screenHeight > 130)
        {
          areaY += 10;
        }
      }
    }
    int numItems;
    int itemH;
    if (itemCount > 0)
    {
      visibleRows = areaHeight / this.itemHeight;
      numItems = Math.min(itemCount, visibleRows);
      itemH = this.itemHeight;
    }
    else
    {
      areaY = defaultAreaY;
      areaHeight = defaultAreaHeight;
      visibleRows = defaultAreaHeight / textLineHeight;
      numItems = Math.min(textLines.size(), visibleRows);
      itemH = textLineHeight;
      textOverflows = textLines.size() > visibleRows;
    }
    int extra = areaHeight - numItems * itemH;
    int maxGap = itemH + 1 >> 1;
    if (GameEngine.pointerUsed)
    {
      maxGap = itemH + (itemH >> 1);
    }
    itemGap = Math.min(extra / (numItems + 1), maxGap);
    firstRowY = areaY + (extra - itemGap * (numItems - 1) >> 1);
    while (selectedItem > scrollRow + visibleRows - 1)
    {
      scrollRow++;
    }
    if (selectAction == 0 && itemCount > 0)
    {
      if (selectedItem >= 0)
      {
        onSelectionChanged();
      }
    }
  }

  /** Handles the input. */
  private void handleMenuKeys()
  {
    int action = 0;
    int type = 512;
    int enterKey = softKeysOnly ? 131072 : 135200;
    int backKey = softKeysOnly ? 262144 : 1310720;
    if ((super.keysPressed & enterKey) != 0)
    {
      if (selectedItem >= 0)
      {
        if ((type = itemTypes[selectedItem]) != 514)
        {
          action = itemActions[selectedItem];
        }
      }
      if (action == 0 || action == -1)
      {
        type = 512;
        action = selectAction;
      }
    }
    else if ((super.keysPressed & backKey) != 0)
    {
      action = backAction;
    }
    if (action > 0)
    {
      switch (type)
      {
        case 512:
        case 514:
          if (action >= 1000)
          {
            currentScreen = 501;
            runState(action);
            return;
          }
          switchTo(action);
          return;
          
        case 1537:
          switch (action)
          {
            // Toggle sound
            case 1:
              soundOn ^= 1;
              if (GameCanvas2.soundAvailable)
              {
                SongPlayer.setSoundOn(soundOn != 0);
              }
              setSoundState(soundOn);
              if (parentScreen == 100 && soundOn > 0)
              {
                menuMusicOn = false;
                playMenuMusic(menuSong);
              }
              saveGame();
              break;
          }
          if (currentScreen != 501)
          {
            switchTo(currentScreen);
          }
          break;
      }
    }
    boolean keyDown = (super.keysPressed & 33024) != 0;
    boolean keyUp = (super.keysPressed & 8196) != 0;
    if (itemCount > 0)
    {
      if (selectedItem >= 0)
      {
        boolean moved = false;
        if (keyDown)
        {
          moved = moveSelection(1);
        }
        if (keyUp)
        {
          moved = moveSelection(-1);
        }
        if (moved)
        {
          if (selectAction == 0)
          {
            onSelectionChanged();
          }
          else if (selectAction == 10)
          {
            onSelectionChanged();
          }
          if (itemMinutes[selectedItem] > 0)
          {
            actionMinutes = itemMinutes[selectedItem];
            actionArc = angleFromMinutes(itemMinutes[selectedItem]);
          }
        }
      }
      else
      {
        if (keyDown && scrollRow < itemCount - visibleRows)
        {
          scrollRow++;
        }
        if (keyUp && scrollRow > 0)
        {
          scrollRow--;
        }
      }
    }
    else if (messageShown || !textLines.isEmpty())
    {
      if (keyDown && scrollRow < textLines.size() - visibleRows)
      {
        scrollRow++;
      }
      if (keyUp && scrollRow > 0)
      {
        scrollRow--;
      }
    }
  }

  /** Move the selection cursor by offset, wrapping and skipping separators. */
  private boolean moveSelection(int offset)
  {
    int selected = selectedItem;
    do
    {
      if ((selected += offset) < 0)
      {
        if (itemCount <= 2)
        {
          return false;
        }
        selected = itemCount - 1;
      }
      if (selected >= itemCount)
      {
        if (itemCount <= 2)
        {
          return false;
        }
        selected = 0;
      }
      if (selected == selectedItem)
      {
        return false;
      }
    }
    while (itemTypes[selected] == 516);
    
    selectedItem = selected;
    
    if (selectedItem > scrollRow + visibleRows - 1)
    {
      scrollRow = selectedItem - visibleRows + 1;
    }
    if (selectedItem < scrollRow)
    {
      scrollRow = selectedItem;
    }
    return true;
  }

  /** Applies the effect of the selected item. */
  private void onSelectionChanged()
  {
    int type = itemTypes[selectedItem];

    if ((type == 518))
    {
      GameEngine.languageIndex = (byte) (itemActions[selectedItem] - 1);
    }
    else if (type == 1537)
    {
      setLeftSoftkey(7);
      return;
    }

    setLeftSoftkey(1);
  }

  /**
   * Interpolates between two values.
   * 
   * @param start
   *        Value at position 0
   * @param end
   *        Value at position <code>length</code>
   * @param pos
   *        The current position, clamped to 0..length
   * @param length
   *        The full length
   * @param mode
   *        Low 4 bits select the easing, bit 0x10 reverses the direction
   */
  static int interpolate(int start, int end, int pos, int length, int mode)
  {
    int distance = end - start;
    if (pos < 0)
    {
      pos = 0;
    }
    if (pos > length)
    {
      pos = length;
    }
    int fraction = (pos << 10) / length;
    if ((mode & 16) > 0)
    {
      fraction = 1024 - fraction;
    }
    switch (mode & 0xF)
    {
      case 2:
        fraction = 1024 - easeCurve(1024 - fraction);
        break;
      case 3:
        fraction = easeCurve(fraction);
        break;
      case 4:
        if (fraction >= 512)
        {
          fraction = 512 + (easeCurve(fraction - 512 << 1) >> 1);
          break;
        }
        fraction = 512 - (easeCurve(512 - fraction << 1) >> 1);
        break;
    }
    return start + (distance * fraction >> 10);
  }

  /** Looks up the curve table, interpolating between 32-step entries. */
  static int easeCurve(int pos)
  {
    int index = pos >> 5;
    int frac = pos & 31;
    int value = curveTable[index];
    if (frac > 0)
    {
      value += (curveTable[index + 1] - value) * frac >> 5;
    }
    return value;
  }

  /** Loads the sprite sheets needed by a layout. */
  private void loadMapAssets(int step)
  {
    switch (step)
    {
      case 1:
        loadImage(71);
        loadImage(70);
        arrowWidth = sprites[2].getFrameWidth(10);
        arrowHeight = sprites[2].getFrameHeight(10);
        for (int i = 0; i < placeTable.length; i++)
        {
          int item = placeTable[i][0];
          placeKindTable[item][0] = sprites[3].getFrameWidth(item);
          placeKindTable[item][1] = sprites[3].getFrameHeight(item);
        }
        drawMap(0, 0);
        return;
        
      case 2:
        loadImage(72);
        loadImage(73);
        loadImage(84);
        loadImage(85);
        return;
        
      case 3:
        loadImage(74);
        loadImage(75);
        loadImage(76);
        return;
        
      case 4:
        loadImage(77);
        loadImage(78);
        loadImage(79);
        loadImage(80);
        return;

      case 5:
        loadImage(81);
        loadImage(82);
        GameEngine.closeChunk();
        break;
    }
  }

  /** Releases assets and clears the menu. */
  private void resetState()
  {
    clearAssets();
    resetMenu();
    
    if (!BoxALMidlet.gcDisabled)
    {
      System.gc();
    }
  }

  /** Starts a new game and saves it. */
  final void startNewGame()
  {
    if (gameState != null)
    {
      gameState.game = null;
      gameState = null;
    }
    gameState = new PetState(this);
    gameState.initialize("xx", 0);
    gameState.resetCollectionPage();

    setMapMode(gameState.openDistricts);
    angle = 0;
    travelArc = 0;
    actionArc = 0;
    travelMinutes = 0;
    actionMinutes = 0;
    selectedPlace = 0;
    saveGame();
  }

  /** Resets the map state and progress. */
  private void resetDayClock()
  {
    angle = 0;
    travelArc = 0;
    actionArc = 0;
    travelMinutes = 0;
    actionMinutes = 0;
    drawMap(visibleTileCols + 1, 0);
  }


    /**
     * Menu state processor.
     * @param state current state
     */
    final void runState(int state) {
        // do while trick to allow loops and emulate goTo statements
        do {
            mapState = state;
            messageShown = false;
            switch (mapState) {
                case 1001:
                    messageIcon = -1;
                    if (queuedState != 0) {
                        if (queuedState >= 1000) {
                            runState(queuedState);
                        } else {
                            if (queuedState == 524) {
                                parentScreen = 1001;
                            }
                            switchTo( queuedState);
                        }
                        queuedState = 0;
                        return;
                    }
                    actionArc = coinsDelta = hypeDelta = weightDelta = finesDelta = 0;
                    powerDelta = 0;
                    if (gameState.advanceEvent()) {
                        nextState = 1001;
                        state = 1060;
                        continue;
                    }
                    transitionPending = false;
                    gameState.setActionType(17);
                    if (gameState.advanceEvent()) {
                        nextState = 1001;
                        state = 1060;
                        continue;
                    }
                    if (leafletSprite != null) {
                        leafletSprite = null;
                    }
                    resetMenu();
                    setSoftkeys(1, 8);

                    return;
                case 1002:
                    int cellType = placeKindTable[placeTable[GameScreen.selectedPlace][0]][2]; // tile type
                    if (gameState.needsSleep) { // repair mode
                        if ((cellType & 240) == 16 &&
                                (cellType == 20 ||
                                        gameState.isFriendPlace(GameScreen.selectedPlace))) {
                            state = 1066;
                            continue;
                        }
                        state = 1067;
                        continue;
                    }
                    // normal mode
                    int n3 = screenWidth / 5;
                    centerViewAt(placePixelX(GameScreen.selectedPlace) + (placeKindTable[placeTable[GameScreen.selectedPlace][0]][0] >> 1) + n3,
                            placePixelY(GameScreen.selectedPlace) + (placeKindTable[placeTable[GameScreen.selectedPlace][0]][1] >> 1));
                    if (mapCursorX > n3) {
                        mapCursorX -= n3;
                    }
                    openMenu(null, 1, 3, 0, 1001);
                    switch (cellType & 240) { // depending on cell type
                        case 96:
                            addItemById(this.gameState.finesOwed <= 0 ? 516 : 512, 233, 1031);
                            setLastItemMinutes(30);
                            break;
                        case 16:
                            addItemById(512, 235, 533);
                            break;
                        case 80:
                            int toggleId = 512;
                            if (placeTable[GameScreen.selectedPlace][2] > -1) {
                                if (meetsPlaceRequirements()) {
                                    addItemById(516, 229, 1026);
                                    setLastItemMinutes(30);
                                } else {
                                    addItemById(512, 229, 1026);
                                    setLastItemMinutes(30);
                                    toggleId = 516;
                                }
                            }
                            if (cellType == 82) {
                                int n6 = 70;
                                if (gameState.getSignedLabel() == GameScreen.selectedPlace) {
                                    n6 = 232;
                                }
                                if (n6 == 70) {
                                    toggleId = gameState.isLabelBlocked(GameScreen.selectedPlace) ? 516 : 512;
                                }
                                addItemById(gameState.storyValues[0] >= 4 ? toggleId : 516, n6, 1041);
                                setLastItemMinutes(90);
                            }
                            break;
                        case 64:
                            toggleId = 512;
                            if (placeTable[GameScreen.selectedPlace][2] > -1) {
                                if (meetsPlaceRequirements()) {
                                    addItemById(516, 229, 1026);
                                    setLastItemMinutes(30);
                                } else {
                                    addItemById(512, 229, 1026);
                                    setLastItemMinutes(30);
                                    toggleId = 516;
                                }
                            }
                            addItemById(gameState.storyValues[0] >= 4 ? toggleId : 516, 230, 1037);
                            setLastItemMinutes(150);
                            break;
                        case 48:
                            toggleId = 512;
                            if (placeTable[GameScreen.selectedPlace][2] > -1) {
                                if (meetsPlaceRequirements()) {
                                    addItemById(516, 227, 1026);
                                    setLastItemMinutes(30);
                                } else {
                                    addItemById(512, 227, 1026);
                                    setLastItemMinutes(30);
                                    toggleId = 516;
                                }
                            }
                            addItemById(gameState.storyValues[0] >= 3 ? toggleId : 516, 228, 1071);
                            setLastItemMinutes(360);
                            if (GameScreen.selectedPlace != 11) {
                                toggleId = gameState.storyValues[0] >= 4 ? 512 : 516;
                                addItemById(toggleId, 484, 1090);
                                setLastItemMinutes(180);
                            }
                            toggleId = gameState.storyValues[0] >= 2 ? 512 : 516;
                            addItemById(toggleId, 169, 1010);
                            setLastItemMinutes(180);
                            if (GameScreen.selectedPlace != 11) {
                                boolean bl2 = gameState.storyValues[0] >= 4;
                                toggleId = bl2 && !gameState.hasWonBattle(GameScreen.selectedPlace) ? 1 : 0;
                                if (GameScreen.selectedPlace == 18 && gameState.countBattlesWon() >= 8
                                        && !gameState.hasWonBattle(30)) {
                                    toggleId = 1;
                                }
                                addItemById(toggleId != 0 ? 512 : 516, 485, 1091);
                                setLastItemMinutes(120);
                            }
                            miniGameMode = 5;
                            break;
                    }
                    addItemById(gameState.leafletsUnlocked ? 512 : 516, 234, 1011);
                    setLastItemMinutes(60);
                    layoutLabels();
                    selectedItem = this.itemCount - 1;
                    this.moveSelection(1);
                    actionMinutes = itemMinutes[selectedItem];
                    actionArc = angleFromMinutes(itemMinutes[selectedItem]);
                    return;
                case 1003:
                    resetMenu();
                    loadImage(75);
                    setSoftkeys(1, 9);
                    loadImage(83);
                    districtCol = (tileCol + (mapCursorX - offsetX) / 43) >> 2;
                    if (tileCol < 0) {
                        districtCol = 0;
                    }
                    this.districtRow = (tileRow + (mapCursorY - offsetY) / 43) >> 2;
                    if (this.districtRow > 1) {
                        this.districtRow = 1;
                    }
                    return;
                case 1010:
                    gameState.setActionType(1);
                    messageIcon = -1;
                    if (gameState.advanceEvent()) {
                        nextState = 1010;
                        state = 1060;
                        continue;
                    }
                    openSongList(0, 1, 1088);
                    return;
                case 1011:
                    gameState.setActionType(3);
                    messageIcon = -1;
                    if (gameState.advanceEvent()) {
                        nextState = 1011;
                        state = 1060;
                        continue;
                    }
                    if (gameState.coins <= 0) {
                        openMenu(null, 0, 3, 0, 1002);
                        showText(getWord(237));
                        return;
                    }
                    openMenu(null, 1, 3, 0, 1002);
                    showPlainText(getWord(238));
                    addItemById(512, 18, 511);
                    addItemById(512, 19, 1002);
                    layoutLabels();
                    return;
                case 1026:
                    endTurn();
                    if (travelPending) {
                        nextState = mapState;
                        animState[0] = 7;
                        state = 1087;
                        continue;
                    }
                    gameState.setChoice(13);
                    int n7 = placeTable[selectedPlace][2];
                    if (n7 > -1) {
                        String string3 = "";
                        short[] array2 = requirementTable[n7];
                        if (array2[0] > gameState.getPower()) {
                            string3 = new StringBuffer().append(string3).append("\n").append(array2[0] - gameState.getPower()).append(getWord(267)).toString();
                        }
                        if (array2[2] > gameState.getHype()) {
                            string3 = new StringBuffer().append(string3).append("\n").append(array2[2] - gameState.getHype()).append(getWord(268)).toString();
                        }
                        int n8 = placeKindTable[placeTable[selectedPlace][0]][2];
                        if ((n8 & 240) == 48) {
                            int n9 = placeTable[selectedPlace][3] - 7;
                            int n10 = venueEntryCosts[n9];
                            if (this.gameState.coins < n10) {
                                string3 = new StringBuffer().append(string3).append(getWord(275)).append(formatCurrency(n10, 0)).toString();
                            }
                        }
                        if (string3.length() < 3) {
                            state = 1027;
                            continue;
                        }
                        string3 = new StringBuffer().append(getWord(266)).append(string3).toString();
                        openMenu(null, 17, 0, 1027, 0);
                        showText(string3);
                        return;
                    }
                    return;
                case 1027:
                    int n11;
                    if ((n11 = placeTable[selectedPlace][2]) > -1) {
                        short[] array3 = requirementTable[n11];
                        int l3 = placeTable[selectedPlace][3] - 7;
                        String s6 = null;
                        int n12;
                        if ((n12 = array3[3]) > 0) {
                            int n13 = 0;
                            for (int n14 = 0; n14 < 5; ++n14) {
                                if (gameState.songStats[n14][1] > l3) {
                                    ++n13;
                                }
                            }
                            int n15;
                            if ((n15 = n12 - n13) > 0) {
                                s6 = new StringBuffer().append(getWord(270)).append(n15).toString();
                                if (n15 > 1) {
                                    s6 = new StringBuffer().append(s6).append(getWord(271)).append(l3 + 1).append(getWord(273)).toString();
                                } else {
                                    s6 = new StringBuffer().append(s6).append(getWord(272)).append(l3 + 1).append(getWord(274)).toString();
                                }
                            }
                        }
                        if (s6 == null) {
                            state = 1001;
                            continue;
                        }
                        openMenu(null, 17, 0, 1001, 0);
                        showText(s6);
                        return;
                    }
                    return;
                case 1031:
                    this.gameState.setActionType(16);
                    this.messageIcon = -1;
                    if (this.gameState.advanceEvent()) {
                        nextState = 1031;
                        state = 1060;
                        continue;
                    }
                    if (this.gameState.coins >= this.gameState.finesOwed) {
                        this.openMenu(null, 1, 3, 0, 1002);
                        this.showPlainText(new StringBuffer().append(getWord(276)).append(formatCurrency(this.gameState.finesOwed, 0)).toString());
                        this.addItemById(512, 18, 1032);
                        this.addItemById(512, 19, 1001);
                        this.layoutLabels();
                        return;
                    }
                    this.openMenu(null, 0, 3, 0, 1002);
                    this.showText( getWord(237));
                    return;
                case 1032:
                    this.gameState.payFines();
                    this.endTurn();
                    if (travelPending) {
                        nextState = 1001;
                        this.animState[0] = 7;
                        state = 1087;
                        continue;
                    }
                    state = 1001;
                    continue;
                case 1037:
                    this.gameState.setActionType(5);
                    this.messageIcon = -1;
                    if (this.gameState.advanceEvent()) {
                        nextState = 1037;
                        state = 1060;
                        continue;
                    }
                    if (rejectIfClosed()) {
                        return;
                    }
                    switchTo(514);
                    return;
                case 1041:
                    this.gameState.setActionType(6);
                    this.messageIcon = -1;
                    if (this.gameState.advanceEvent()) {
                        nextState = 1041;
                        state = 1060;
                        continue;
                    }
                    if (rejectIfClosed()) {
                        return;
                    }
                    this.endTurn();
                    if (travelPending) {
                        nextState = mapState;
                        this.animState[0] = 7;
                        state = 1087;
                        continue;
                    }
                    if (this.gameState.auditionPending) {
                        if (this.gameState.labelPlace != GameScreen.selectedPlace) {
                            this.openMenu(null, 17, 0, 1001, 0);
                            this.showText(getWord(254));
                            return;
                        }
                        if (this.gameState.storyValues[2] == 1) {
                            state = 1055;
                            continue;
                        }
                        state = 1001;
                        continue;
                    } else {
                        if (this.gameState.getSignedLabel() == GameScreen.selectedPlace) {
                            state = 1044;
                            continue;
                        }
                        if (this.gameState.getSignedLabel() == -1) {
                            this.openMenu(null, 6, 0, 1043, 0);
                            this.showText(getWord(260));
                            return;
                        }
                        this.openMenu(null, 17, 0, 1001, 0);
                        this.showText(getWord(254));
                        return;
                    }
                case 1043:
                    this.gameState.setChoice(6);
                    this.gameState.amount = 1;
                    this.gameState.auditionPending = true;
                    this.gameState.labelPlace = GameScreen.selectedPlace;
                    this.gameState.dealSongs = 0;
                    state = 1041;
                    continue;
                case 1044:
                    this.openMenu(null, 6, 0, 1045, 0);
                    this.showText(getWord(265));
                    return;
                case 1045:
                    this.openSongList(0, 1, 1046);
                    return;
                case 1046:
                    this.gameState.recordSingle();
                    this.animState[0] = 1;
                    state = 1087;
                    continue;
                case 1055:
                    this.gameState.storyValues[2] = 0;
                    this.gameState.labelPlace = GameScreen.selectedPlace;
                    int n16 = placeTable[this.gameState.labelPlace][3] - 7 + 1;
                    this.gameState.dealSongs = n16;
                    this.gameState.threshold2 = 0;
                    this.gameState.singlesRecorded = 0;
                    if (this.gameState.dealSongs > n16) {
                        this.gameState.dealSongs = n16;
                    }
                    this.gameState.auditionPending = false;
                    this.gameState.setChoice(6);
                    this.gameState.amount = 5;
                    this.animState[0] = 2;
                    this.openMenu(null, 17, 0, 1087, 0);
                    this.showText(new StringBuffer().append(getWord(256)).append(this.gameState.dealSongs).append(getWord(this.gameState.dealSongs > 1 ? 257 : 258)).toString());
                    return;
                case 1060:
                    if (this.gameState.resultCode == 6) {
                        deltaTimer = 36;
                        state = 1085;
                        continue;
                    }
                    if (this.gameState.resultCode == 4) {
                        this.openMenu(null, 4, 5, nextState, 1061);
                    } else {
                        this.openMenu(null, 6, 0, nextState, 0);
                    }
                    this.showText(this.gameState.getMessage());
                    return;
                case 1061:
                    this.gameState.answerNo();
                    state = nextState;
                    continue;
                case 1065:
                    this.openMenu(null, 17, 0, 1001, 0);
                    this.showText(getWord(277));
                    return;
                case 1066:
                    String s7 = getWord(279);
                    this.openMenu(null, 1, 3, 0, 1001);
                    this.showPlainText(s7);
                    this.addItemById(512, 18, 1068);
                    this.addItemById(512, 19, 1001);
                    this.layoutLabels();
                    return;
                case 1067:
                    this.openMenu(null, 17, 0, 1001, 0);
                    this.showText(getWord(278));
                    return;
                case 1068:
                    String text = null;
                    this.gameState.wakeUp();
                    if (this.gameState.unpaidNights > 3) {
                        int f2 = this.gameState.day;
                        this.gameState.serveJailTime();
                        for (int n17 = 0; n17 < placeTable.length; ++n17) {
                            if (placeTable[n17][0] == 4
                                    && placePixelX(n17) < mapRightEdge(placePixelY(n17))
                                    && placePixelY(n17) > mapTopEdge(placePixelX(n17))) {
                                GameScreen.selectedPlace = n17;
                                break;
                            }
                        }
                        int n18 = this.gameState.day - f2;
                        text = new StringBuffer().append(getWord(285)).append(n18).append(
                                (n18 > 1) ? getWord(286) : getWord(287)).toString();
                    } else if (this.gameState.finesOwed > 0) {
                        text = new StringBuffer().append(getWord(283)).append(formatCurrency(this.gameState.finesOwed, 0)).append(getWord(284)).toString();
                    }
                    this.gameState.needsSleep = true;
                    this.moveToSelectedPlace();
                    this.travelPending = false;
                    this.gameState.needsSleep = false;
                    this.animState[0] = 6;
                    if (text != null) {
                        this.openMenu(null, 17, 0, 1087, 0);
                        this.showText(text);
                        return;
                    }
                    state = 1087;
                    continue;
                case 1071:
                    this.gameState.setActionType(4);
                    this.messageIcon = -1;
                    if (this.gameState.advanceEvent()) {
                        nextState = 1071;
                        state = 1060;
                        continue;
                    }
                    if (rejectIfClosed()) {
                        return;
                    }
                    int n19 = placeTable[selectedPlace][3] - 7;
                    entryCost = venueEntryCosts[n19];
                    if (gameState.target == selectedPlace && gameState.storyValues[0] >= 6) {
                        this.entryCost = 0;
                    }
                    this.openSongList(1, n19 + 1, 513);
                    return;
                case 1075:
                    int n20 = placeTable[selectedPlace][0];
                    int n2 = placeKindTable[n20][3];
                    if ((this.gameState.minute + travelMinutes) / 60 + this.gameState.hour < n2) {
                        this.openMenu(null, 1, 3, 0, 1001);
                        this.showPlainText(new StringBuffer().append(getWord(288)).append(n2).append(getWord(289)).toString());
                        this.addItemById(512, 18, 1076);
                        this.addItemById(512, 19, 1001);
                        this.layoutLabels();
                        return;
                    }
                    int n21 = placeKindTable[n20][4];
                    this.openMenu(null, 17, 0, 1001, 0);
                    this.showText(new StringBuffer().
                                    append(getWord(290)).
                                    append(n2).
                                    append(":00-")
                                    .append(
                                            (n21 < 24)
                                                    ? new StringBuffer().append("").append(n21).toString()
                                                    : "00").append(":00").toString());
                    return;
                case 1076:
                    int n22 = placeTable[selectedPlace][0];
                    int x = placeKindTable[n22][3];
                    int diff = 60 - this.gameState.minute + 60 * (x - this.gameState.hour - 1) - travelMinutes;
                    angle += travelArc;
                    angle += angleFromMinutes(diff);
                    this.gameState.advanceClock(diff + travelMinutes);
                    travelMinutes = 0;
                    travelArc = 0;
                    moveToSelectedPlace();
                    if (nextState == 515) {
                        switchTo(nextState);
                        return;
                    }
                    state = nextState;
                    continue;
                case 1080:
                    this.openMenu(null, 17, 0, 1085, 0);
                    this.showText(new StringBuffer().append(getWord(291)).append(formatCurrency(this.gameState.finesOwed, 0)).append(getWord(292)).toString());
                    return;
                case 1083:
                    int n23 = this.gameState.amount;
                    int textId;
                    if (n23 < 20) {
                        textId = 395;
                    } else if (n23 < 40) {
                        textId = 394;
                    } else if (n23 < 60) {
                        textId = 393;
                    } else if (n23 < 80) {
                        textId = 392;
                    } else {
                        textId = 391;
                    }
                    this.openMenu(null, 17, 0, 1085, 0);
                    this.showText(getWord(textId));
                    return;
                case 1085:
                    this.openMenu(null, 17, 0, 1001, 0);
                    return;
                case 1087:
                    this.resetMenu();
                    this.setSoftkeys(26, 0);
                    this.animState[1] = 0;
                    if (this.animState[0] == 6) {
                        this.animState[2] = -1;
                        waitTimer = 4000;
                    } else {
                        this.animState[2] = 0;
                    }
                    if (this.animState[0] == 8) {
                        this.extraSprite = GameScene.acquireDefault(10);
                        this.burstSprite = GameScene.acquire(12, 4);
                    }
                    if (this.animState[0] == 9) {
                        this.loadImage(75);
                        this.loadImage(83);
                        this.districtCol = (tileCol + (mapCursorX - offsetX) / 43) >> 2;
                        this.districtRow = (tileRow + (mapCursorY - offsetY) / 43) >> 2;
                    }
                    this.layoutLabels();
                    return;
                case 1088:
                    this.openMenu(null, 1, 3, 0, 1010);
                    this.showPlainText(getWord(483));
                    int n24 = gameState.getBandSize();
                    if (n24 > 0) {
                        this.addItemById(512, 475, 1089);
                    }
                    if (n24 > 1) {
                        this.addItemById(512, 476, 1089);
                    }
                    if (n24 > 2) {
                        this.addItemById(512, 477, 1089);
                    }
                    if (n24 > 3) {
                        this.addItemById(512, 478, 1089);
                    }
                    this.layoutLabels();
                    return;
                case 1089:
                    chosenPart = this.selectedItem + 1;
                    this.openScreen(510);
                    return;
                case 1090:
                    rivalIndex = rivalIndexAt(GameScreen.selectedPlace);
                    gameState.setChoice(23);
                    openScreen(531);
                    return;
                case 1091:
                    rivalIndex = rivalIndexAt(GameScreen.selectedPlace);
                    if (GameScreen.selectedPlace == 18 && gameState.countBattlesWon() >= 8) {
                        rivalIndex = 666;
                    }
                    gameState.setChoice(2);
                    openScreen(532);
                    return;
                case 1092:
                    this.openMenu(null, 1, 3, 0, 1001);
                    this.showPlainText(getWord(235));
                    this.layoutLabels();
                    return;
                case 1093:
                    this.openScreen(537);
                    return;
                default:
            }
            break;
        } while (true);
    }


    private void openSongList(int requiredColumn, int songsToPick, int stateAfterChoice) {
        this.resetMenu();
        this.requiredColumn = requiredColumn;
        if (songsToPick > 5) {
            songsToPick = 5;
        }

        this.songsToPick = songsToPick;
        selectedSongCount = 0;
        this.cursorRow = -1;
        this.topSongRow = 0;
        this.moveCursor(1);
        this.transitionPending = false;
        if (songsToPick == 0) {
            this.backAction = 103;
            this.setSoftkeys(0, 3);
            this.firstSongRow = 0;
            this.lastSongRow = 4;
        } else {
            this.firstSongRow = -1;
            this.lastSongRow = -1;

            for(int slot = 0; slot < 5; ++slot) {
                if (this.gameState.songStats[slot][this.requiredColumn] > 0) {
                    if (this.firstSongRow == -1) {
                        this.firstSongRow = slot;
                    } else {
                        this.lastSongRow = slot;
                    }
                }
            }

            mapState = 1021;
            nextState = stateAfterChoice;
            this.backAction = 1002;
            this.setSoftkeys(1, 3);
        }

    }

    private boolean meetsPlaceRequirements() {
        int level;
        if (selectedPlace > -1) {
            if (selectedPlace == this.gameState.labelPlace) {
                return true;
            }

            int infoIndex;
            if ((infoIndex = placeTable[selectedPlace][2]) > -1) {
                short[] info;
                if ((info = requirementTable[infoIndex])[0] > this.gameState.getPower() || info[2] > this.gameState.getHype() || info[1] > this.gameState.getWeight()) {
                    return false;
                }

                level = placeTable[selectedPlace][3] - 7;
                int count;
                if (info[3] > 0) {
                    count = 0;

                    for(int slot = 0; slot < 5; ++slot) {
                        if (this.gameState.songStats[slot][1] > level) {
                            ++count;
                        }
                    }

                    if (count < info[3]) {
                        return false;
                    }
                }

                int size = placeTable[selectedPlace][0];
                if ((placeKindTable[size][2] & 240) == 48 && (count = venueEntryCosts[level]) > 0 && this.gameState.coins < count && (this.gameState.target != selectedPlace || this.gameState.storyValues[0] < 6)) {
                    return false;
                }
            }
        }

        return true;
    }

    private void updateHover() {
        int previousTile = selectedPlace;
        int pointX = this.mapCursorX + this.tileCol * 43 - this.offsetX;
        int pointY = this.mapCursorY + this.tileRow * 43 - this.offsetY;
        int tileX;
        int tileY;
        int size;
        if (selectedPlace != -1) {
            tileX = placePixelX(selectedPlace);
            tileY = placePixelY(selectedPlace);
            size = placeTable[selectedPlace][0];
            if (pointX < tileX || pointY < tileY || pointX > tileX + placeKindTable[size][0] || pointY > tileY + placeKindTable[size][1]) {
                selectedPlace = -1;
            }
        }

        if (selectedPlace == -1) {
            for(int cell = placeTable.length - 1; cell >= 0; --cell) {
                tileX = placePixelX(cell);
                tileY = placePixelY(cell);
                size = placeTable[cell][0];
                if (pointX > tileX && pointY > tileY && pointX < tileX + placeKindTable[size][0] && pointY < tileY + placeKindTable[size][1]) {
                    selectedPlace = cell;
                }
            }
        }

        if (!this.gameState.needsSleep) {
            size = placeTable[this.gameState.location][0];
            int fromX = placeX[this.gameState.location] + (placeKindTable[size][0] >> 1);
            int fromY = placeY[this.gameState.location] + (placeKindTable[size][1] >> 1);
            if (selectedPlace != -1) {
                size = placeTable[selectedPlace][0];
                tileX = placeX[selectedPlace] + (placeKindTable[size][0] >> 1);
                tileY = placeY[selectedPlace] + (placeKindTable[size][1] >> 1);
            } else {
                tileX = (this.mapCursorX - this.offsetX) * 85 / 43 + this.tileCol * 85;
                tileY = (this.mapCursorY - this.offsetY) * 85 / 43 + this.tileRow * 85;
            }

            this.travelMinutes = (tileX > fromX ? tileX - fromX : fromX - tileX) + (tileY > fromY ? tileY - fromY : fromY - tileY);
            this.travelMinutes = (this.travelMinutes << 1) / this.gameState.travelSpeed;
            this.travelArc = angleFromMinutes(this.travelMinutes);
        }

        if (previousTile != selectedPlace) {
            if (selectedPlace == -1) {
                this.tooltipSlideMode = 1;
                this.tooltipSlideStep = closeSlideSteps.length - 1;
            } else {
                this.tooltipSlideMode = 2;
                this.tooltipSlideStep = openSlideSteps.length - 1;
            }
        }

        this.setSoftkeys(selectedPlace == -1 ? 0 : 1, 8);
    }

    // White box with a two-pixel black border and cut corners.
    static void drawFrame(Graphics graphics, int x, int y, int w, int h) {
        graphics.setColor(16777215);
        graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
        graphics.setColor('\u0000');
        graphics.fillRect(x + 3, y, w - 6, 2);
        graphics.fillRect(x + 3, y + h - 2, w - 6, 2);
        graphics.fillRect(x, y + 3, 2, h - 6);
        graphics.fillRect(x + w - 2, y + 3, 2, h - 6);
        graphics.fillRect(x + 2, y + 1, 2, 2);
        graphics.fillRect(x + 1, y + 2, 2, 2);
        graphics.fillRect(x + w - 4, y + 1, 2, 2);
        graphics.fillRect(x + w - 3, y + 2, 2, 2);
        graphics.fillRect(x + 2, y + h - 3, 2, 2);
        graphics.fillRect(x + 1, y + h - 4, 2, 2);
        graphics.fillRect(x + w - 4, y + h - 3, 2, 2);
        graphics.fillRect(x + w - 3, y + h - 4, 2, 2);
    }

    private void layoutLabels() {
        int avail;
        if (this.itemCount > 0) {
            if (this.sprites[9] != null) {
                avail = this.sprites[9].getPixelHeight() - 44;
            } else {
                avail = screenHeight * 3 >> 2;
            }

            this.visibleRows = avail / this.itemHeight;
            int shown = Math.min(this.itemCount, this.visibleRows);
            int height = this.itemHeight;
            this.itemGap = Math.min((avail - shown * height) / (shown + 1), height + 1 >> 1);
        } else {
            this.itemGap = 0;
        }

        if (this.selectAction == 0 && this.itemCount > 0) {
            this.onSelectionChanged();
        }

        if (this.messageShown) {
            this.visibleRows = 4;
        } else if (this.selectedItem < 0) {
            this.textLines.removeAllElements();
        }

    }

    private void showText(String text) {
        this.messageShown = true;
        this.setLinesFromText(text);
        this.layoutLabels();
    }

    private void showPlainText(String text) {
        this.messageShown = true;
        this.setLinesFromText(text);
    }

    final void setLinesFromText(String text) {
        this.textLines.removeAllElements();
        this.scrollRow = 0;
        if (text != null) {
            wrapTarget = this.textLines;
            wrapText(text, this.textWrapWidth, 1);
        }
    }

    private void drawBackdrop(Graphics graphics) {
        int step = this.sprites[11].getPixelWidth();

        for(int i = 0; i < screenWidth; i += step) {
            this.sprites[11].paint(graphics, i, screenHeight, 32);
        }

    }

    final void drawTextPanel(Graphics graphics, int top) {
        int lines = this.textLines.size();
        int panelHeight = 0;
        int titleHeight = 0;
        int iconSheet = -1;
        int iconId = -1;
        if (lines > 0) {
            if (messageIcon > 0 && (messageIcon < 59 || messageIcon > 68)) {
                if (messageIcon >= 37 && messageIcon <= 40) {
                    iconSheet = 13;
                    iconId = messageIcon - 37;
                    titleHeight = this.sprites[iconSheet].getFrameHeight(iconId) + 5;
                } else if (messageIcon >= 26 && messageIcon <= 29) {
                    iconSheet = 2;
                    iconId = 23;
                    titleHeight = this.sprites[iconSheet].getFrameHeight(iconId) + 5;
                } else if (messageIcon >= 0 && messageIcon <= 21) {
                    iconSheet = 2;
                    iconId = messageIcon;
                    titleHeight = this.sprites[iconSheet].getFrameHeight(iconId) + 5;
                } else if (messageIcon == 22) {
                    iconSheet = 14;
                    iconId = 0;
                    titleHeight = this.sprites[iconSheet].getFrameHeight(iconId) + 5;
                } else if (messageIcon == 30) {
                    iconSheet = 10;
                    iconId = 0;
                    titleHeight = this.sprites[iconSheet].getFrameHeight(iconId) + 5;
                } else if (messageIcon == 93) {
                    if (this.leafletSprite == null) {
                        this.leafletSprite = GameScene.acquire(61, 4);
                    }

                    iconSheet = -2;
                    iconId = 0;
                    titleHeight = this.leafletSprite.getFrameHeight(iconId) + 5;
                }
            }

            this.visibleRows = (screenHeight - 16 - 5 - top - titleHeight) / this.textLineHeight;
            if (this.visibleRows > 4 && this.itemCount <= 1) {
                this.visibleRows = 4;
            }

            int textOffset = 0;
            if (lines < this.visibleRows) {
                top += (this.visibleRows - lines) * this.textLineHeight >> 1;
                panelHeight = titleHeight + (lines * this.textLineHeight + 5);
            } else {
                // leave room for the scroll arrows above and below the text
                textOffset = 13;
                panelHeight = titleHeight + (this.visibleRows * this.textLineHeight + 5 + 26);
            }

            int totalHeight = (this.itemHeight + 5) * this.itemCount + panelHeight;
            if (top + totalHeight > screenHeight - 16) {
                top += screenHeight - 16 - (top + totalHeight);
            }

            if (top < 2) {
                top = 2;
            }

            drawFrame(graphics, screenWidth - 122 >> 1, top, 122, panelHeight);
            if (messageIcon > 0) {
                if (iconSheet >= 0) {
                    if (iconSheet == 2) {
                        this.drawIcon(graphics, screenWidth >> 1, top + 4, iconId, 1);
                    } else if (iconSheet != 13 && iconSheet != 14 && iconSheet != 10) {
                        this.sprites[iconSheet].paintFrame(graphics, screenWidth >> 1, top + 4, iconId, 1);
                    } else {
                        paintFrameWithoutOffset(graphics, this.sprites[iconSheet], screenWidth >> 1, top + 4, iconId, 1);
                    }
                } else if (iconSheet == -2) {
                    paintFrameWithoutOffset(graphics, this.leafletSprite, screenWidth >> 1, top + 4, iconId, 1);
                }

                textOffset += titleHeight;
            }

            int row = textOffset + top;
            selectFont(1);
            selectTextColors(2);
            int lastLine = this.scrollRow + this.visibleRows;
            if (lines > lastLine) {
                lines = lastLine;
            }

            for(int line = this.scrollRow; line < lines; ++line) {
                drawText(graphics, (String) this.textLines.elementAt(line), screenWidth >> 1, row, 17);
                row += this.textLineHeight;
            }

            this.scrollAreaLeft = screenWidth - 122 >> 1;
            this.scrollAreaRight = screenWidth + 122 >> 1;
            this.scrollAreaTop = top;
            this.scrollAreaBottom = top + panelHeight;
            this.scrollStep = this.textLineHeight;
            this.arrowLeft[0] = screenWidth - this.arrowWidth >> 1;
            this.arrowRight[0] = screenWidth + this.arrowWidth >> 1;
            this.arrowTop[0] = top + titleHeight + 2;
            this.arrowBottom[0] = top + titleHeight + 2 + this.arrowHeight;
            this.arrowLeft[1] = screenWidth - this.arrowWidth >> 1;
            this.arrowRight[1] = screenWidth + this.arrowWidth >> 1;
            this.arrowTop[1] = top + panelHeight - 2 - this.arrowHeight;
            this.arrowBottom[1] = top + panelHeight - 2;
            if (this.scrollRow > 0) {
                this.drawIcon(graphics, screenWidth >> 1, top + titleHeight + 2, 11, 1);
            }

            if (this.scrollRow < this.textLines.size() - this.visibleRows) {
                this.drawIcon(graphics, screenWidth >> 1, top + panelHeight - 2, 10, 33);
            }
        }

        if (this.itemCount > 0) {
            int row = top + panelHeight + 2;
            selectFont(1);
            graphics.setColor(255, 255, 255);

            for(int item = this.scrollRow; item < this.itemCount; ++item) {
                if (item == this.selectedItem) {
                    selectTextColors(1);
                } else {
                    selectTextColors(2);
                }

                graphics.setColor(255, 255, 255);
                this.itemLeft[item] = screenWidth >> 2;
                this.itemTop[item] = row - 1;
                this.itemRight[item] = (screenWidth >> 2) + (screenWidth >> 1);
                this.itemBottom[item] = row - 1 + this.itemHeight - 2;
                graphics.fillRoundRect(screenWidth >> 2, row - 1, screenWidth >> 1, this.itemHeight - 2, 5, 5);
                drawTextAligned(graphics, this.labels[item], screenWidth >> 1, row - 5, 17, false);
                row += this.itemHeight + 5;
            }
        }

    }

    // 1-based index of the three-wide map sector that holds the cell.
    static int districtNumber(int cell) {
        return 1 + (placeX[cell] / 85 >> 2) + (placeY[cell] / 85 >> 2) * 3;
    }

    private void drawCellInfo(Graphics graphics, boolean chromeVisible, int x, int y) {
        selectTextColors(0);
        SpriteSheet sprite;
        int sliceTotal = (sprite = this.sprites[5]).getFrameWidth(0) + sprite.getFrameWidth(1) + sprite.getFrameWidth(2) + sprite.getFrameWidth(3);
        int overflow = x + sliceTotal - screenWidth;
        if (overflow < 0) {
            overflow = 0;
        }

        this.tooltipTextWidth = sprite.getFrameWidth(1) + sprite.getFrameWidth(2) - overflow;
        int rightMargin = screenWidth + sprite.getFrameWidth(2) - (x + sprite.getFrameWidth(0) + sprite.getFrameWidth(3));
        if (rightMargin > sprite.getFrameWidth(1)) {
            rightMargin = sprite.getFrameWidth(1);
        }

        if (this.hoverIndex != -1) {
            int rivalPlace = buttonTable[this.hoverIndex][0];
            this.tipTitle = getWord(buttonTable[this.hoverIndex][1]);
            this.subtitleText = getWord(199) + " " + requirementTable[rivalPlace][0];
        } else if (selectedPlace != -1) {
            this.tipTitle = getWord(placeTable[selectedPlace][1]);
            this.subtitleText = getWord(placeKindTable[placeTable[selectedPlace][0]][6]);
        } else {
            this.tipTitle = null;
            this.subtitleText = null;
        }

        if (this.tipTitle != null) {
            this.tooltipOverflow = Math.max(getTextWidth(2, this.tipTitle), getTextWidth(2, this.subtitleText)) - this.tooltipTextWidth;
            if (this.tooltipOverflow < 0) {
                this.tooltipOverflow = 0;
            }
        } else {
            this.tooltipOverflow = 0;
        }

        int shortfall;
        if (this.tooltipSlideMode == 0) {
            if ((selectedPlace != -1 || this.hoverIndex != -1) && chromeVisible) {
                this.tooltipBodyScroll += 9;
                graphics.setClip(x + sprite.getFrameWidth(0), 0, rightMargin, screenHeight);
                sprite.paintFrame(graphics, x + sprite.getFrameWidth(0) - this.tooltipBodyScroll % sprite.getFrameWidth(1), y, 1, 0);
                sprite.paintFrame(graphics, x + sprite.getFrameWidth(0) - this.tooltipBodyScroll % sprite.getFrameWidth(1) + sprite.getFrameWidth(1), y, 1, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                sprite.paintFrame(graphics, x + sprite.getFrameWidth(0) + sprite.getFrameWidth(1), y, 2, 0);
                sprite.paintFrame(graphics, x + sprite.getFrameWidth(0) + sprite.getFrameWidth(2) + this.tooltipTextWidth, y, 3, 0);
                if (this.tooltipOverflow > 0) {
                    overflow = this.marqueeOffset;
                    if (this.marqueeOffset > this.tooltipOverflow) {
                        overflow = this.tooltipOverflow;
                    } else if (this.marqueeOffset < 0) {
                        overflow = 0;
                    }

                    if (overflow >= 0) {
                        graphics.setClip(x + sprite.getFrameWidth(0) + 2, 0, this.tooltipTextWidth - 2, screenHeight);
                        drawText(graphics, this.tipTitle, x + sprite.getFrameWidth(0) + 2 - overflow, y + 15, 6);
                        selectFont(1);
                        selectTextColors(0);
                        drawText(graphics, this.subtitleText, x + sprite.getFrameWidth(0) - overflow, y + 20, 20);
                        selectFont(2);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                    }
                } else {
                    drawText(graphics, this.tipTitle, x + sprite.getFrameWidth(0) + 2, y + 15, 6);
                    selectFont(1);
                    selectTextColors(0);
                    drawText(graphics, this.subtitleText, x + sprite.getFrameWidth(0), y + 20, 20);
                    selectFont(2);
                }
            } else {
                sprite.paintFrame(graphics, x + sprite.getFrameWidth(0), y, 3, 0);
                this.tipTitle = null;
            }
        } else {
            if (this.tooltipSlideMode == 1) {
                shortfall = closeSlideSteps[this.tooltipSlideStep];
            } else {
                shortfall = openSlideSteps[this.tooltipSlideStep];
            }

            if (shortfall < sprite.getFrameWidth(1)) {
                graphics.setClip(x + sprite.getFrameWidth(0), 0, rightMargin - shortfall, screenHeight);
                this.sprites[5].paintFrame(graphics, x + sprite.getFrameWidth(0) - shortfall, y, 1, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
            }

            sprite.paintFrame(graphics, x + sprite.getFrameWidth(0) - shortfall + this.tooltipTextWidth, y, 3, 0);
        }

        this.sprites[6].paint(graphics, x + 4, y + 5, 0);
        if (this.angle != 0) {
            graphics.setColor(49, 57, 157);
            graphics.fillArc(x + 19 - 16, y + 20 - 16, 32, 32, 90, this.angle);
        }

        if (this.travelArc != 0) {
            graphics.setColor(85, 176, 242);
            graphics.fillArc(x + 19 - 16, y + 20 - 16, 32, 32, 90 + this.angle, this.travelArc);
        }

        if (this.actionArc != 0) {
            graphics.setColor(153, 237, 255);
            graphics.fillArc(x + 19 - 16, y + 20 - 16, 32, 32, 90 + this.angle + this.travelArc, this.actionArc);
        }

        sprite.paintFrame(graphics, x, y, 0, 0);
        int stars;
        if (this.tooltipSlideMode == 0 && selectedPlace >= 0 && (stars = placeTable[selectedPlace][3] - 7) >= 0 && stars < 5) {
            int[] values = starPositions[stars & 1];

            for(shortfall = 0; shortfall <= stars; ++shortfall) {
                this.drawIcon(graphics, x + values[shortfall << 1], y + values[(shortfall << 1) + 1], 27, 0);
            }
        }

        drawText(graphics, this.gameState.formatClock(), x + 18, y + 36 - 2, 17);
    }

    final int drawSidePanel(Graphics graphics, int x, int y) {
        int height = this.sprites[9].getPixelHeight();
        if ((y += screenHeight - 8 - height >> 1) < 5) {
            y = 5;
        }

        this.sprites[9].paint(graphics, x, y, 0);
        return y;
    }


	

	public final void drawIcon(Graphics graphics, int x, int y, int frameIndex, int mode) {
		paintFrameWithoutOffset(graphics, this.sprites[2], x, y, frameIndex, mode);
	}

	final void drawCursor(Graphics _g, int x, int y, boolean selected) {
		int arrowY = y + (sprites[2].getFrameHeight(20) >> 1);
		drawIcon(_g, x, arrowY, 20, 1);
		drawIcon(_g, x - 3, arrowY - (selected ? 8 : 0), 21, 2);
	}

	private static void paintFrameWithoutOffset(Graphics graphics, SpriteSheet sprite, int x, int y,
			int frameIndex, int mode) {
		// offsets are stored as (x, y) pairs per frame
		int offset = frameIndex << 1;
		if (offset > SpriteSheet.drawOffsets[sprite.index].length) {
			offset = 0;
		}
		sprite.paintFrame(graphics, x - SpriteSheet.drawOffsets[sprite.index][offset++], y
				- SpriteSheet.drawOffsets[sprite.index][offset], frameIndex, mode);

	}

	static int randomRange(int min, int max) {
		return min + ((max - min) * (random.nextInt() & 0x3FF) >> 10);
	}

	public final void drawStats(Graphics _g, int rightEdge) {
		int boxWidth = this.sprites[9].getPixelWidth();
		int x = rightEdge - boxWidth - 5;
		int y = this.drawSidePanel(_g, x, 0);
		selectFont(0);
		selectTextColors(0);
		drawTextAligned(_g, getWord(468), x + (boxWidth >> 1), y + 22,
				Graphics.TOP | Graphics.HCENTER, false);
		selectFont(2);
		selectTextColors(0);
		y += 26;
		drawTextAligned(_g, getWord(298), x + 6, y, Graphics.TOP | Graphics.LEFT, false);
		int value = this.gameState.getPower();
		if (this.powerDelta != 0) {
			if (this.powerDelta > 0) {
				selectTextColors(5);
			} else {
				selectTextColors(6);
			}
		}
		if (value == 1000 && (this.deltaTimer == 0 || this.powerDelta == 0)) {
			selectTextColors(3);
		}

		drawTextAligned(_g, String.valueOf(value - this.powerDelta * this.deltaTimer / 36),
				x + boxWidth - 6, y, Graphics.TOP | Graphics.RIGHT, false);
		y += 10;
		selectTextColors(0);
		drawTextAligned(_g, getWord(299), x + 6, y, Graphics.TOP | Graphics.LEFT,
				false);
		value = this.gameState.getHype();
		if (this.hypeDelta != 0) {
			if (this.hypeDelta > 0) {
				selectTextColors(5);
			} else {
				selectTextColors(6);
			}
		}
		if (value == 1000 && (this.deltaTimer == 0 || this.hypeDelta == 0)) {
			selectTextColors(3);
		}
		drawTextAligned(_g, String.valueOf(value - this.hypeDelta * this.deltaTimer / 36),
				x + boxWidth - 6, y, Graphics.TOP | Graphics.RIGHT, false);
		y += 10;
		selectTextColors(0);
		drawTextAligned(_g, getWord(301), x + 6, y, Graphics.TOP | Graphics.LEFT,
				false);
		value = this.gameState.finesOwed;
		if (this.finesDelta != 0) {
			selectTextColors(6);
		}
		drawTextAligned(_g, formatCurrency(value - this.finesDelta * this.deltaTimer / 36, 1),
				x + boxWidth - 6, y, Graphics.TOP | Graphics.RIGHT,
				false);
		y += 10;
		selectTextColors(0);
		drawTextAligned(_g, getWord(320), x + (boxWidth >> 1), y, Graphics.TOP
				| Graphics.HCENTER, false);
		y += 10;
		value = this.gameState.coins;
		if (this.coinsDelta != 0) {
			if (this.coinsDelta > 0) {
				selectTextColors(5);
			} else {
				selectTextColors(6);
			}
		}

		drawTextAligned(_g, formatCurrency(value - this.coinsDelta * this.deltaTimer / 36, 0),
				x + (boxWidth >> 1), y, Graphics.TOP | Graphics.HCENTER, false);
	}

	private void drawList(Graphics _g, boolean backgroundStyle) {
		_g.setClip(0, 0, screenWidth, screenHeight);
		_g.setColor(0);
		_g.fillRect(0, 0, screenWidth, screenHeight);

		int centerX = screenWidth >> 1;
		int labelX = listPanelX + 10;
		int valueX = (listPanelX + listPanelWidth) - 3;

		if ((currentScreen == 100) && isDemo) {
			selectFont(1);
			selectTextColors(0);
			drawText(_g, getWord(91), centerX, 0, Graphics.TOP | Graphics.HCENTER);
		}

		selectFont(2);
		selectTextColors(0);
		if (this.menuTitle != null) {
			drawText(_g, this.menuTitle, (screenWidth >> 1), 5, Graphics.TOP | Graphics.HCENTER);
		}

		int scrollY = 0;
		int rowY = this.firstRowY;

		if (this.itemCount > 0) {
			if (this.scrollRow > 0) {
				drawIcon(_g, screenWidth >> 1, rowY, 11, 33);

				arrowLeft[0] = (screenWidth >> 1) - 9;// x 起始點
				arrowTop[0] = rowY - 13;// y起始點
				arrowRight[0] = (screenWidth >> 1) + 9;// x 終點
				arrowBottom[0] = rowY;// y終點點
			}

			for (int i = this.scrollRow; i < this.scrollRow + this.visibleRows
					&& i < this.itemCount; i++) {
				int currentRowY = rowY;
				if (i == this.selectedItem) {
					scrollY = currentRowY + this.itemGap + (this.itemHeight >> 1);
					selectTextColors(1);
				} else {
					selectTextColors(0);
				}

				if (this.itemValues[i] == null) {
					drawText(_g, this.labels[i], centerX, currentRowY, Graphics.TOP
							| Graphics.HCENTER);
				} else {
					drawText(_g, this.labels[i], labelX, currentRowY, Graphics.TOP | Graphics.LEFT);
					drawText(_g, this.itemValues[i], valueX, currentRowY, Graphics.TOP
							| Graphics.RIGHT);
				}
				rowY += this.itemHeight + this.itemGap;
			}

			if (this.visibleRows < this.itemCount) {
				scrollY = (this.areaY + 73 - 73) + (this.selectedItem * 73)
						/ (this.itemCount - 1) + (this.itemHeight >> 1);
				if (this.scrollRow
						+ (this.visibleRows) < this.itemCount) {
					drawIcon(_g, (screenWidth >> 1), rowY + 4, 10, 1);

					this.arrowLeft[1] = (screenWidth >> 1) - 9;
					this.arrowTop[1] = rowY + 4;
					this.arrowRight[1] = (screenWidth >> 1) + 9;
					this.arrowBottom[1] = rowY + 4 + 13;
				}

				this.scrollAreaLeft = listPanelX + 10;
				this.scrollAreaRight = (listPanelX + this.listPanelWidth) - 3;
				this.scrollAreaTop = this.areaY;
				this.scrollAreaBottom = this.areaY + areaHeight;
				this.scrollStep = this.itemHeight + this.itemGap;
			}
		} else if (true != this.textLines.isEmpty()) {
			int textX = (screenWidth + 8) >> 1;
			if (textOverflows) {
			this.scrollAreaLeft = listPanelX + 10;
			this.scrollAreaRight = (listPanelX + this.listPanelWidth) - 3;
			this.scrollAreaTop = this.areaY;
			this.scrollAreaBottom = this.areaY + areaHeight;
			this.scrollStep = this.textLineHeight + this.itemGap;
				scrollY = (this.areaY + 73 - 73) + (this.scrollRow * 73)
						/ (this.textLines.size() - this.visibleRows) + (this.textLineHeight >> 1);
			} else {
				scrollY = this.areaY + 73 - 36;
			}

			selectFont(0);
			selectTextColors(0);
			if (this.scrollRow > 0) {
				drawIcon(_g, screenWidth >> 1, rowY, 11, 33);// 箭頭往上
			}

			for (int i = this.scrollRow; i < this.scrollRow + this.visibleRows
					&& i < this.textLines.size(); i++) {
				drawText(_g, (String) this.textLines.elementAt(i), textX, rowY, Graphics.TOP
						| Graphics.HCENTER);
				rowY += this.textLineHeight + this.itemGap;
			}

			if (this.scrollRow + (this.visibleRows) < this.textLines.size()) {// 箭頭往下
				drawIcon(_g, screenWidth >> 1, rowY, 10, 1);
			}
		}

		int scrollProgress = (this.areaY + 73 - scrollY) * 15 / 73;
		scrollProgress += (randomRange(0, 4) + randomRange(0, 4)) - 5;
		if (scrollProgress < 0) {
			scrollProgress = 0;
		}
		int clipY = this.areaY + 73 - (scrollProgress * 73) / 15;
		_g.setClip(0, clipY, screenWidth, screenHeight - clipY);
		_g.setClip(0, 0, screenWidth, screenHeight);

	}

	private void drawRecordDeal(Graphics _g) {
		this.drawInfoBackground(_g, 0, 0);

		String pagerTitle = getWord(70);

		selectFont(2);
		selectTextColors(2);
		drawText(_g, pagerTitle, (screenWidth + 18) >> 1, 4, Graphics.TOP | Graphics.HCENTER);

		selectFont(1);
		selectTextColors(2);
		String _days = getWord(303) + this.gameState.day;
		drawText(_g, _days, (screenWidth + 18) >> 1, 25, Graphics.TOP | Graphics.HCENTER);
		drawText(_g, getWord(328 + this.gameState.day % 7),
				(screenWidth + 18) >> 1, 34, Graphics.TOP | Graphics.HCENTER);
		if (this.gameState.getSignedLabel() > 0) {
		drawIcon(_g, 23, 60, 4, 3);
		drawIcon(_g, 23, 60, 1, 3);

		drawText(_g, getWord(placeTable[this.gameState.getSignedLabel()][1]), 35, 52, Graphics.TOP | Graphics.LEFT);

		drawIcon(_g, 23, 78, 4, 3);
		drawText(_g, this.gameState.dealSongs + getWord(304),
				35, 70, Graphics.TOP | Graphics.LEFT);

		drawIcon(_g, 23, 96, 8, 3);
		drawText(_g, 10 + getWord(305), 35, 88, Graphics.TOP |
				Graphics.LEFT);
		} else {
			int count = this.textLines.size();
			int yy1 = 52;
			for (int i = 0; i < count; i++) {
				drawText(_g, (String) this.textLines.elementAt(i), (screenWidth + 18) >> 1, yy1, Graphics.TOP
			| Graphics.HCENTER);
				yy1 += 10;
			}
		}
	}

	private void drawCollectionPage(Graphics _g) {
		this.drawInfoBackground(_g, 0, 0);
		String pagerTitle = getWord(36);
		int minSlot = 0;
		int maxSlot = 9;
		if (currentScreen != 527) {
			pagerTitle = getWord(492);
			minSlot = 10;
			maxSlot = 21;
		}

		String pageLabel;
		if (this.gameState.collectionPage < minSlot) {
			this.gameState.collectionPage = minSlot;
		}
		if (this.gameState.collectionPage > maxSlot) {
			this.gameState.collectionPage = maxSlot;
		}

		selectFont(2);
		selectTextColors(2);
		selectFont(1);
		selectTextColors(2);
		int y1 = 0;
		// 顯示是欄位名稱
		if (this.gameState.collectionPage <= 9) {
			pageLabel = getWord(318) + (this.gameState.collectionPage + 1);
		} else {
			pageLabel = getWord(319) + (this.gameState.collectionPage - 9);
		}

		drawText(_g, pageLabel, (screenWidth + 18) >> 1, 0, Graphics.TOP | Graphics.HCENTER);
		y1 += 18;// 新增Y軸
		int[] orderTable;
		if (this.gameState.items[this.gameState.collectionPage] == 1) {
			if (this.gameState.collectionPage <= 9) {
				// 宣告順序
				orderTable = new int[] { 1, 5, 3, 9, 2, 4, 6, 7, 8, 10 };

				y1 += 27;
				y1 -= 9;
				if (this.extraSprite != null) {
					extraSprite.paintFrame(_g, (screenWidth + 18) >> 1, 36, 0, 0);
					y1 = 36 + Math.max(3, (extraSprite.getFrameHeight(0) / 9) - 1)
							* 9;

					if (screenHeight < 128) {
						y1 -= 18;
					}
				}
			} else {
				y1 += 9;
				drawIcon(_g, screenWidth >> 1, y1, 16, 0);

				if (screenHeight < 128) {
					y1 += 18;
				} else {
					y1 += 36;
				}
			}
		} else {
			y1 += 9;
			drawText(_g, getWord(308), (screenWidth + 18) >> 1, y1, Graphics.TOP
					| Graphics.HCENTER);
			y1 += 36;
		}

		int yy2 = 52;
		if (screenHeight < 128) {
			yy2 -= 18;
		}
		if (this.gameState.collectionPage < maxSlot) {
			drawIcon(_g, screenWidth - 18, yy2, 12, 0);
			this.arrowLeft[2] = screenWidth - 18;
			this.arrowRight[2] = screenWidth - 18 + this.arrowWidth;
			this.arrowTop[2] = yy2;
			this.arrowBottom[2] = yy2 + 13;

		}
		// 左側
		if (this.gameState.collectionPage > minSlot) {
			drawIcon(_g, 18, yy2, 9, 0);
			this.arrowLeft[3] = 18;
			this.arrowRight[3] = 18 + this.arrowWidth;
			this.arrowTop[3] = yy2;
			this.arrowBottom[3] = yy2 + 13;

		}

		if (this.textLines.size() > 0 && this.gameState.items[this.gameState.collectionPage] == 1) {

			y1 += 9;
			this.visibleRows = (screenHeight - y1) / 9;
			this.arrowLeft[0] = (screenWidth + 18 - this.arrowWidth) >> 1;
			this.arrowRight[0] = (screenWidth + 18 + this.arrowWidth) >> 1;
			this.arrowTop[0] = y1 - 5 - this.arrowHeight;
			this.arrowBottom[0] = y1 - 5;

			if (this.scrollRow != 0) {
				drawIcon(_g, (screenWidth + 18) >> 1, y1 - 5,
						11, 33);
			}

			int itemTextY = y1;

			for (int i = this.scrollRow; i < this.scrollRow + this.visibleRows
					&& i < this.textLines.size(); i++) {

				drawText(_g, (String) this.textLines.elementAt(i), (screenWidth + 18) >> 1, itemTextY,
						Graphics.TOP | Graphics.HCENTER);
				itemTextY += 9;
			}
			this.arrowLeft[1] = (screenWidth + 18 - this.arrowWidth) >> 1;
			this.arrowRight[1] = (screenWidth + 18 + this.arrowWidth) >> 1;
			this.arrowTop[1] = itemTextY + 5;
			this.arrowBottom[1] = (itemTextY + 5) + this.arrowHeight;

			if (this.scrollRow
					+ (this.visibleRows) < this.textLines.size()) {

				drawIcon(_g, (screenWidth + 18) >> 1, itemTextY + 5,
						10, 1);
			}
		}
	}

	private void drawQuestLog(Graphics _g) {
		this.drawInfoBackground(_g, 0, 0);
		String questLogTitle = getWord(72);
		selectFont(2);
		selectTextColors(2);
		drawText(_g, questLogTitle, (screenWidth + 18) >> 1, 4, Graphics.TOP | Graphics.HCENTER);

		selectFont(1);
		selectTextColors(2);
		if (!this.textLines.isEmpty()) {
			int yy1 = 34;
			this.arrowLeft[0] = (screenWidth + 18 - this.arrowWidth) >> 1;
			this.arrowRight[0] = (screenWidth + 18 + this.arrowWidth) >> 1;
			this.arrowTop[0] = 29 - this.arrowHeight;// y起始點
			this.arrowBottom[0] = 29;// y終點點

			if (this.scrollRow != 0) {
				drawIcon(_g, (screenWidth + 18) >> 1, 29, 11, 33);// 箭頭往上
			}

			for (int i = this.scrollRow; i < this.scrollRow + this.visibleRows
					&& i < this.textLines.size(); i++) {
				drawText(_g, (String) this.textLines.elementAt(i), (screenWidth + 18) >> 1, yy1,
						Graphics.TOP | Graphics.HCENTER);
				yy1 += 9;
			}
			this.arrowLeft[1] = (screenWidth + 18 - this.arrowWidth) >> 1;
			this.arrowRight[1] = (screenWidth + 18 + this.arrowWidth) >> 1;
			this.arrowTop[1] = yy1 + 5;
			this.arrowBottom[1] = (yy1 + 5) + this.arrowHeight;

			if (this.scrollRow
					+ (this.visibleRows) < this.textLines.size()) {// 箭頭往下

				drawIcon(_g, (screenWidth + 18) >> 1, yy1 + 5,
						10, 1);
			}
		}
	}

	private void drawChart(Graphics _g) {
		this.drawInfoBackground(_g, 0, 0);
		selectFont(2);
		selectTextColors(2);
		drawText(_g, getWord(74), (screenWidth + 18) >> 1, 4, Graphics.TOP | Graphics.HCENTER);

		selectFont(1);
		selectTextColors(2);
		int yy1 = 34;
		for (int i = this.scrollRow; i < this.scrollRow + this.visibleRows; i++) {
			if (this.gameState.chartPreviousRanks[i] == 0) {
				drawIcon(_g, 5, yy1 - 3, 1, 0);
			} else if (this.gameState.chartPreviousRanks[i] == (i + 1)) {
				drawIcon(_g, 5, yy1 - 3, 17, 0);
			} else if (this.gameState.chartPreviousRanks[i] <= (i)) {
				drawIcon(_g, 5, yy1 - 3, 18, 0);
			} else {
				drawIcon(_g, 5, yy1 - 3, 19, 0);
			}

			selectFont(2);
			drawText(_g, (i + 1) + ".", 16, yy1 - 3, Graphics.TOP | Graphics.RIGHT);
			selectFont(1);

			drawText(_g, this.gameState.chartArtists[i], 15, yy1, Graphics.TOP | Graphics.LEFT);
			yy1 += 9;

			if (this.gameState.chartSongs[i].length() > 20) {
				drawText(_g, this.gameState.chartSongs[i], screenWidth - 2, yy1, Graphics.TOP
						| Graphics.RIGHT);
			} else {
				drawText(_g, this.gameState.chartSongs[i], screenWidth - 5, yy1, Graphics.TOP
						| Graphics.RIGHT);
			}

			yy1 += 9;
			yy1 += 9;
		}

		// 上畫箭頭hitBox
		this.arrowLeft[0] = (screenWidth + 18 - this.arrowWidth) >> 1;
		this.arrowRight[0] = (screenWidth + 18 + this.arrowWidth) >> 1;
		this.arrowTop[0] = 34 - this.arrowHeight;// y起始點
		this.arrowBottom[0] = 34;// y終點點

		// 下畫箭頭hitBox
		this.arrowLeft[1] = (screenWidth + 18 - this.arrowWidth) >> 1;
		this.arrowRight[1] = (screenWidth + 18 + this.arrowWidth) >> 1;
		this.arrowTop[1] = yy1;// y起始點
		this.arrowBottom[1] = yy1 + this.arrowHeight;// y終點點

		if (this.scrollRow != 0) {
			drawIcon(_g, (screenWidth + 18) >> 1, 34, 11, 33);// 箭頭往上
		}
		if (this.scrollRow < (10 - this.visibleRows)) {// 箭頭往下

			yy1 -= 9;
			yy1 += 4;
			drawIcon(_g, (screenWidth + 18) >> 1, yy1, 10, 1);
		}
	}

    
    private void drawSongList(final Graphics g) {
        this.drawInfoBackground(g, 0, 0);
        String s = GameCanvas2.getWord(73);
        if (this.songsToPick > 0) {
            s = GameCanvas2.getWord(434) + this.songsToPick;
        }
        selectFont(2);
        selectTextColors(2);
        int n;
        if (GameCanvas2.screenHeight >= 128) {
            drawText(g, s, GameCanvas2.screenWidth + 18 >> 1, 4, 17);
            n = 25;
        }
        else {
            n = 10;
        }
        selectFont(1);
        selectTextColors(2);
        int i = 0;
        int n2 = -1;
        int n3 = -1;
        boolean b = false;
        final int n4 = GameCanvas2.screenWidth - 4;
        final int n5 = n4 - 22 - this.sprites[7].getPixelWidth() / 3;
        this.arrowLeft[0] = (GameCanvas2.screenWidth + 18 - this.arrowWidth >> 1);
        this.arrowRight[0] = (GameCanvas2.screenWidth + 18 + this.arrowWidth >> 1);
        this.arrowTop[0] = n + 3 - this.arrowHeight;
        this.arrowBottom[0] = n + 3;
        if (this.cursorRow > this.firstSongRow) {
            drawIcon(g, GameCanvas2.screenWidth + 18 >> 1, n + 3, 11, 33);
        }
        if (GameCanvas2.screenHeight < 128) {
            this.topSongRow = Math.max(this.cursorRow - 1, 0);
        }
        else {
            this.topSongRow = Math.max(this.cursorRow - 2, 0);
        }
        for (int j = this.topSongRow; j < 5; ++j) {
            this.itemTop[j] = n;
            final int[] array = this.gameState.songStats[j];
            if (array[0] == 0) {
                if (j < 5) {
                    drawText(g, GameCanvas2.getWord(308), GameCanvas2.screenWidth + 18 >> 1, n, 17);
                    i += 9;
                }
                this.itemLeft[j] = GameCanvas2.screenWidth + 18 - getTextWidth(1, GameCanvas2.getWord(308)) >> 1;
                this.itemRight[j] = GameCanvas2.screenWidth + 18 + getTextWidth(1, GameCanvas2.getWord(308)) >> 1;
            }
            else {
                if (this.requiredColumn == 0 && array[1] == 0) {
                    b = true;
                    selectTextColors(3);
                }
                drawText(g, fonts[1].truncate(PetState.getSongTitle(j), n5, ".."), GameCanvas2.screenWidth + 18 >> 1, n, 17);
                this.itemLeft[j] = GameCanvas2.screenWidth + 18 - getTextWidth(1, PetState.getSongTitle(j)) >> 1;
                this.itemRight[j] = GameCanvas2.screenWidth + 18 + getTextWidth(1, PetState.getSongTitle(j)) >> 1;
                if (b) {
                    b = false;
                    selectTextColors(2);
                }
                i += 9;
                if (n + 9 + 12 > 100 && (array[1] > 0 || array[6] > 0)) {
                    break;
                }
                if (array[1] > 0) {
                    for (int k = 0; k < 5; ++k) {
                        drawIcon(g, 37 + k * 12, n + 3 + 9, (k < array[1]) ? 1 : 0, 0);
                    }
                    b = true;
                }
                final boolean b2 = j == this.cursorRow;
                if (b2) {
                    if (b) {
                        i += 12;
                        b = false;
                    }
                    if (array[1] > 0) {
                        if (this.gameState.getBandSize() > 0) {
                            b = true;
                            drawIcon(g, 37, n + 3 + i, 23, 0);
                            for (int l = 0; l < array[7]; ++l) {
                                drawIcon(g, 50 + (l << 2), n + 3 + i + 2, 2, 0);
                            }
                        }
                        if (this.gameState.getBandSize() > 1) {
                            drawIcon(g, 76, n + 3 + i, 24, 0);
                            for (int n6 = 0; n6 < array[8]; ++n6) {
                                drawIcon(g, 86 + (n6 << 2), n + 3 + i + 2, 2, 0);
                            }
                        }
                    }
                    if (b) {
                        i += 12;
                        b = false;
                    }
                    if (array[1] > 0) {
                        if (this.gameState.getBandSize() > 2) {
                            b = true;
                            drawIcon(g, 37, n + 3 + i, 25, 0);
                            for (int n7 = 0; n7 < array[9]; ++n7) {
                                drawIcon(g, 50 + (n7 << 2), n + 3 + i + 2, 2, 0);
                            }
                        }
                        if (this.gameState.getBandSize() > 3) {
                            drawIcon(g, 76, n + 3 + i, 26, 0);
                            for (int n8 = 0; n8 < array[10]; ++n8) {
                                drawIcon(g, 86 + (n8 << 2), n + 3 + i + 2, 2, 0);
                            }
                        }
                    }
                }
                if (b) {
                    i += 12;
                    b = false;
                }
                for (int n9 = 0; n9 < GameScreen.selectedSongCount; ++n9) {
                    if (GameScreen.selectedSongs[n9] == j) {
                        this.sprites[4].paintFrame(g, 22, n + i - 5, this.frameTick / 2, 33);
                        this.sprites[4].paintFrame(g, GameCanvas2.screenWidth - 4, n + i - 5, this.frameTick / 2, 40);
                    }
                }
            }
            if (j == this.cursorRow) {
                n2 = n - 1;
                n3 = n + i;
                if (i == 9) {
                    n3 += 5;
                }
            }
            n += (i + 9 - 1) / 9 * 9;
            i = 0;
            this.itemBottom[j] = n - 1;
            if (j != 4 && (n + 9 > 100 || (GameCanvas2.screenHeight < 128 && n > 80))) {
                break;
            }
        }
        if (n2 != -1) {
            final int n10 = this.animFrame >> 1;
            this.sprites[7].paintFrame(g, 22 + n10 - n10, n2, 0, 0);
            this.sprites[7].paintFrame(g, n4, n3, 1, 0);
        }
        if (this.lastSongRow > this.cursorRow) {
            if (i > 0) {
                n += (i + 9 - 1) / 9 * 9;
            }
            drawIcon(g, GameCanvas2.screenWidth + 18 >> 1, n + 3, 10, 1);
        }
        this.arrowLeft[1] = (GameCanvas2.screenWidth + 18 - this.arrowWidth >> 1);
        this.arrowRight[1] = (GameCanvas2.screenWidth + 18 + this.arrowWidth >> 1);
        this.arrowTop[1] = n + 2 + 3;
        this.arrowBottom[1] = n + 2 + 3 + this.arrowHeight;
    }
    
    private void handleSongListKeys() {
        final int n = 135200;
        final int n2 = 1310720;
        ++this.animFrame;
        if (this.animFrame > 6) {
            this.animFrame = 0;
        }
        if (this.transitionPending) {
            this.transitionPending = false;
            if (GameScreen.nextState >= 1000) {
                runState(GameScreen.nextState);
            }
            else {
                this.switchTo(GameScreen.nextState);
            }
        }
        if ((super.keysPressed & n2) != 0x0) {
            if (this.backAction >= 1000) {
                runState(this.backAction);
            }
            else {
                this.switchTo(this.backAction);
            }
            return;
        }
        if ((super.keysPressed & n) != 0x0) {
            if (this.songsToPick == 0) {
                return;
            }
            if (this.gameState.songStats[this.cursorRow][this.requiredColumn] <= 0) {
                return;
            }
            // selecting an already selected row removes it again
            for (int i = 0; i < GameScreen.selectedSongCount; ++i) {
                if (GameScreen.selectedSongs[i] == this.cursorRow) {
                    System.arraycopy(GameScreen.selectedSongs, i + 1, GameScreen.selectedSongs, i, GameScreen.selectedSongCount - i - 1);
                    --GameScreen.selectedSongCount;
                    return;
                }
            }
            GameScreen.selectedSongs[GameScreen.selectedSongCount] = this.cursorRow;
            ++GameScreen.selectedSongCount;
            if (GameScreen.selectedSongCount >= this.songsToPick) {
                this.transitionPending = true;
            }
        }
        else {
            if ((super.keysPressed & 0x2004) != 0x0) {
                this.moveCursor(-1);
                return;
            }
            if ((super.keysPressed & 0x8100) != 0x0) {
                this.moveCursor(1);
            }
        }
    }
    
    private void drawInfoBackground(final Graphics graphics, final int n, final int n2) {
        final SpriteSheet spriteSheet = this.sprites[12];
        final int frameWidth = spriteSheet.getFrameWidth(0);
        final int frameHeight = spriteSheet.getFrameHeight(0);
        for (int i = 0; i < GameCanvas2.screenHeight; i += frameHeight) {
            for (int j = 0; j < GameCanvas2.screenWidth; j += frameWidth) {
                spriteSheet.paintFrame(graphics, j, i, 0, 0);
            }
        }
        for (int k = 3; k < 8; k += 2) {
            int n3;
            if ((n3 = GameScreen.decorationPositions[(k << 1) - 4]) < 0) {
                n3 += GameCanvas2.screenWidth;
            }
            int n4;
            if ((n4 = GameScreen.decorationPositions[(k << 1) - 3]) < 0) {
                n4 += GameCanvas2.screenHeight;
            }
            spriteSheet.paintFrame(graphics, n3, n4, 2, 0);
        }
        final int frameWidth2 = spriteSheet.getFrameWidth(1);
        final int n5 = GameCanvas2.screenHeight >> 3;
        spriteSheet.paintFrame(graphics, frameWidth2, n5, 1, 3);
        spriteSheet.paintFrame(graphics, frameWidth2, GameCanvas2.screenHeight >> 1, 1, 3);
        spriteSheet.paintFrame(graphics, frameWidth2, GameCanvas2.screenHeight - n5, 1, 3);
    }
    
    private boolean moveCursor(final int direction) {
        int cursorRow = this.cursorRow;
        do {
            if ((cursorRow += direction) < 0) {
                cursorRow = 4;
            }
            if (cursorRow >= 5) {
                cursorRow = 0;
                if (this.cursorRow == -1) {
                    this.cursorRow = 0;
                    return false;
                }
            }
            if (cursorRow == this.cursorRow) {
                return false;
            }
        } while (this.gameState.songStats[cursorRow][this.requiredColumn] < this.songsToPick || (this.songsToPick == 0 && cursorRow >= 5 && this.gameState.songStats[cursorRow][this.requiredColumn] == 0));
        final boolean b = cursorRow > this.cursorRow;
        this.cursorRow = cursorRow;
        if (b) {
            // scroll down until the selected row fits on screen
            int n2;
            do {
                n2 = 25;
                for (int n3 = this.topSongRow; n3 <= this.cursorRow; ++n3) {
                    final int[] array = this.gameState.songStats[n3];
                    int n4 = 9;
                    if (array[0] > 0) {
                        if (array[1] > 0 || array[6] > 0) {
                            n4 += 12;
                        }
                        if (array[2] > 0 || array[3] > 0) {
                            n4 += 12;
                        }
                        n2 += (n4 + 9 - 1) / 9 * 9;
                    }
                    else if (n3 < 5) {
                        n2 += 9;
                    }
                }
                if (n2 > 100) {
                    ++this.topSongRow;
                }
            } while (n2 > 100);
        }
        if (this.cursorRow < this.topSongRow) {
            this.topSongRow = this.cursorRow;
        }
        return true;
    }
    
    private void endTurn() {
        this.moveToSelectedPlace();
        if (this.travelPending) {
            return;
        }
        this.angle += this.travelArc + this.actionArc;
        this.actionArc = 0;
        this.gameState.advanceClock(this.actionMinutes + this.travelMinutes);
        this.actionMinutes = 0;
        this.travelArc = 0;
        this.travelMinutes = 0;
    }
    
    private boolean rejectIfClosed() {
        final int n = GameScreen.placeTable[GameScreen.selectedPlace][0];
        final int n2 = GameScreen.placeKindTable[n][3];
        int n3;
        if ((n3 = GameScreen.placeKindTable[n][4]) == 24) {
            n3 = (this.gameState.minute + this.travelMinutes) / 60 + this.gameState.hour + 1;
        }
        final int n4 = (this.gameState.minute + this.travelMinutes) / 60 + this.gameState.hour;
        if (n4 >= n2 && n4 < n3) {
            return false;
        }
        GameScreen.nextState = GameScreen.mapState;
        runState(1075);
        return true;
    }
    
    static int angleFromMinutes(final int minutes) {
        return -(minutes * 360 / 960);
    }
    
    public static void setMapMode(final int openDistricts) {
        GameScreen.mapMode = openDistricts;
        GameScreen.mapTopLimit = 0;
        GameScreen.mapRightLimit = 343;
        if (GameScreen.mapMode == 0 || GameScreen.mapMode == 1) {
            GameScreen.mapTopLimit = 172;
            GameScreen.mapRightLimit = 172;
        }
        else if (GameScreen.mapMode == 2) {
            GameScreen.mapTopLimit = 0;
            GameScreen.mapRightLimit = 172;
        }
        System.out.println("map up limit: " + GameScreen.mapTopLimit);
        System.out.println("map right limit: " + GameScreen.mapRightLimit);
        GameScreen.mapTopLimit -= 27;
    }
    
    private static int mapTopEdge(final int x) {
        int n2 = 4;
        if (GameCanvas2.screenWidth > 170) {
            n2 = 5;
        }
        if (GameScreen.mapMode == 3 && x > n2 * 43 - 1) {
            return 172;
        }
        return GameScreen.mapTopLimit;
    }
    
    private static int mapRightEdge(final int y) {
        int n2 = 171;
        if (GameCanvas2.screenWidth > 170) {
            n2 = 120;
        }
        if (GameScreen.mapMode == 3 && y < n2) {
            return 172;
        }
        return GameScreen.mapRightLimit;
    }
    
    private void drawMap(int colDelta, final int rowDelta) {
        while (this.activeGraphics != null) {
            this.visibleTileCols = (GameCanvas2.screenWidth + 43 - 1) / 43 + 1;
            this.visibleTileRows = (GameCanvas2.screenHeight + 43 - 1) / 43 + 1;
            if (colDelta != 0 && rowDelta != 0) {
                // scroll horizontally first, then handle the vertical part
                this.drawMap(colDelta, 0);
                colDelta = 0;
                continue;
            }
            if (colDelta != 0 || rowDelta != 0) {
                final Graphics activeGraphics = this.activeGraphics;
                final int lastScreenIndex = this.visibleTileCols;
                final int maxRow = this.visibleTileRows;
                final int offsetX = this.offsetX;
                final int offsetY = this.offsetY;
                boolean b = this.gameState.needsSleep || this.gameState.awakened || this.gameState.dayOver;
                if (GameScreen.mapState == 1087 && this.animState[0] == 6) {
                    b = true;
                }
                if (b) {
                    activeGraphics.setColor(0);
                    activeGraphics.fillRect(offsetX, offsetY, lastScreenIndex * 43, maxRow * 43);
                }
                else {
                    activeGraphics.setColor(12224666);
                    activeGraphics.fillRect(offsetX, offsetY, lastScreenIndex * 43, maxRow * 43);
                }
                final int n3 = this.tileRow * 43;
                final int n4 = this.tileCol * 43;
                int n5 = n3 - offsetY;
                int n6 = n4 - offsetX;
                final int n7 = n5 + GameCanvas2.screenHeight;
                final int n8 = n6 + GameCanvas2.screenWidth;
                n5 -= 18;
                n6 -= 12;
                for (int i = 0; i < this.placeDrawOrder.length; ++i) {
                    final int n9 = this.placeDrawOrder[i];
                    final int tileScreenY = placePixelY(n9);
                    final int n10 = GameScreen.placeTable[n9][0];
                    if (n5 < tileScreenY + GameScreen.placeKindTable[n10][1]) {
                        final int tileScreenX = placePixelX(n9);
                        if (n8 > tileScreenX && n7 > tileScreenY && n6 < tileScreenX + GameScreen.placeKindTable[n10][0]) {
                            final int n11 = this.sprites[3].getFrameCount();
                            final int[] array = new int[2];
                            if (SpriteSheet.drawOffsets[71] != null) {
                                final int length = SpriteSheet.drawOffsets[71].length;
                                boolean b2;
                                if (length == 3 || length == 2) {
                                    b2 = (length == 3);
                                }
                                else {
                                    b2 = (length / 3 == n11);
                                }
                                if (b2) {
                                    // two signed 12-bit offsets packed into three bytes
                                    final int n13 = n10 * 3;
                                    int n14 = (length == 3) ? 0 : n13;
                                    final int n15 = SpriteSheet.drawOffsets[71][n14++] & 0xFF;
                                    final int n16 = SpriteSheet.drawOffsets[71][n14++] & 0xFF;
                                    final int n17 = SpriteSheet.drawOffsets[71][n14] & 0xFF;
                                    int n18 = n15 + ((n17 & 0xF) << 8);
                                    int n19 = n16 + ((n17 & 0xF0) << 4);
                                    if (n18 > 2047) {
                                        n18 -= 4096;
                                    }
                                    if (n19 > 2047) {
                                        n19 -= 4096;
                                    }
                                    array[0] = n18;
                                    array[1] = n19;
                                }
                                else {
                                    final int n20 = n10 << 1;
                                    int n21 = (length == 2) ? 0 : n20;
                                    final int n22 = SpriteSheet.drawOffsets[71][n21++];
                                    final int n23 = SpriteSheet.drawOffsets[71][n21];
                                    array[0] = n22;
                                    array[1] = n23;
                                }
                            }
                            this.sprites[3].paintFrame(activeGraphics, tileScreenX - this.tileCol * 43 + this.offsetX - array[0], tileScreenY - this.tileRow * 43 + this.offsetY - array[1], n10, 0);
                            if (b && n10 != 3 && n10 != 0 && n10 != 14 && !this.gameState.isFriendPlace(n9)) {
                                drawIcon(activeGraphics, tileScreenX + (GameScreen.placeKindTable[n10][0] >> 1) - this.tileCol * 43 + this.offsetX, tileScreenY + GameScreen.placeKindTable[n10][1] - this.tileRow * 43 + this.offsetY, 13, 3);
                            }
                        }
                    }
                    if (n7 < tileScreenY) {
                        break;
                    }
                }
                SpriteSheet.resetClip();
                return;
            }
            return;
        }
    }
    
    private void moveToSelectedPlace() {
        final int n = GameScreen.placeTable[GameScreen.selectedPlace][0];
        final int n2 = GameScreen.placeKindTable[n][0];
        final int n3 = GameScreen.placeKindTable[n][1];
        final int n4 = placePixelX(GameScreen.selectedPlace) + (n2 >> 1);
        final int n5 = placePixelY(GameScreen.selectedPlace) + (n3 >> 1);
        this.centerViewAt(n4, n5);
        this.locationCenterX = n4;
        this.locationCenterY = n5;
        this.locationHalfHeight = GameScreen.placeKindTable[n][1] >> 1;
        if (this.gameState.location != GameScreen.selectedPlace) {
            this.gameState.location = GameScreen.selectedPlace;
            this.travelPending = true;
        }
        else {
            this.travelPending = false;
        }
    }
    
    private static int placePixelX(final int place) {
        return GameScreen.placeX[place] * 43 / 85;
    }
    
    private static int placePixelY(final int place) {
        return GameScreen.placeY[place] * 43 / 85;
    }
    
    private void centerViewAt(int x, int y) {
        x -= GameCanvas2.screenWidth >> 1;
        y -= GameCanvas2.screenHeight >> 1;
        final int n3 = x;
        final int n4 = y;
        if (x < 0) {
            x = 0;
        }
        if (x + GameCanvas2.screenWidth > mapRightEdge(y + GameCanvas2.screenHeight - 8)) {
            x = mapRightEdge(y + GameCanvas2.screenHeight - 8) - GameCanvas2.screenWidth;
        }
        if (y + GameCanvas2.screenHeight - 8 > 344) {
            y = 344 - GameCanvas2.screenHeight + 8;
        }
        if (y < mapTopEdge(x)) {
            y = mapTopEdge(x);
        }
        final int tileCol = this.tileCol;
        final int tileRow = this.tileRow;
        if (x < 0) {
            this.tileCol = (x - 43 + 1) / 43;
            this.offsetX = -x % 43 - 43;
        }
        else {
            this.tileCol = x / 43;
            this.offsetX = -(x % 43);
        }
        if (y < 0) {
            this.tileRow = -1;
            this.offsetY = -y - 43;
        }
        else {
            this.tileRow = y / 43;
            this.offsetY = -(y % 43);
        }
        this.mapCursorX = (GameCanvas2.screenWidth >> 1) - (x - n3);
        this.mapCursorY = (GameCanvas2.screenHeight >> 1) - (y - n4);
        this.drawMap(this.tileCol - tileCol, this.tileRow - tileRow);
    }
    
    public static int selectedPlaceRiskPercent() {
        return GameScreen.placeKindTable[GameScreen.placeTable[GameScreen.selectedPlace][0]][5];
    }
    
    public final String formatCurrency(int amount, final int flags) {
        boolean b = false;
        if (amount < 0) {
            amount = -amount;
            b = true;
        }
        boolean b2 = true;
        StringBuffer sb = new StringBuffer();
        if ((flags & 0x1) > 0) {
            if (amount >= 1000000) {
                final int n3 = amount / 10000 % 100;
                amount /= 1000000;
                sb = sb.append(amount);
                if (n3 > 0) {
                    sb = sb.append('.').append(PetState.padNumber(n3, 2));
                }
                sb = sb.append(GameCanvas2.getWord(295));
                b2 = false;
            }
            else if (amount >= 10000) {
                amount /= 1000;
                sb = sb.append(amount).append(GameCanvas2.getWord(296));
                b2 = false;
            }
            else if (amount >= 1000 && GameCanvas2.screenWidth <= 132) {
                final int n4 = amount / 1000;
                final int n5 = amount % 1000 / 100;
                amount /= 1000;
                sb.append(n4);
                sb.append('.');
                sb.append(n5);
                sb.append(GameCanvas2.getWord(296));
                b2 = false;
            }
        }
        if (b2) {
            while (amount > 999) {
                sb = sb.insert(0, PetState.padNumber(amount % 1000, 3)).insert(0, ',');
                amount /= 1000;
            }
            sb = sb.insert(0, amount);
        }
        if (b) {
            sb = sb.insert(0, '-');
        }
        if ((flags & 0x2) == 0x0) {
            sb = sb.insert(0, '$');
        }
        return sb.toString();
    }
}
