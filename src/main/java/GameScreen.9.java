import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameCanvas2 {

	static int screenId;
	static Vector sharedItems;
	private boolean paused;
	Vector items2 = new Vector();
	private Vector queue;
	GameData gameData2;
	private int[] workBuffer = new int[20];
	int deltaD;
	int actionPoints;
	int deltaB;
	private int deathTimer;
	int itemCount2;
	private SpriteSheet activeDialog;
	SpriteSheet[] sprites;
	
	private static int[] frameTable;
	private static int[] xOffsets;
	private static int[] yOffsets;
	private int boxWidth;
	private int boxPad;
	private int[] hitLeft = new int[16];
	private int[] hitRight = new int[16];
	private int[] hitTop = new int[16];
	private int[] hitBottom = new int[16];
	private int scrollLeft = 0;
	private int scrollRight = 0;
	private int scrollTop = 0;
	private int scrollBottom = 0;
	private int scrollStep = 0;
	private static int[][] layoutTable;
	private static int[][] altColorPairs;
	private String[] labels;
	private String[] itemDescs;
	private int itemCount;
	private int selectedItem;
	private int itemHeight;
	private int itemGap;
	private int firstRowY;
	int visibleRows;
	int scrollOffset2;
	private String playerName;
	private int hitCount;
	private int areaHeight;
	private int panelY;
	private int areaY;
	int cursorRow3;
	static Random random;
	public static final int[][] cellTable;

	public final void drawIcon(Graphics graphics, int x, int y, int frameIndex, int mode) {
		drawRenderer(graphics, this.sprites[2], x, y, frameIndex, mode);
	}

	final void drawCursor(Graphics _g, int x, int y, boolean selected) {
		int arrowY = y + (sprites[2].getFrameHeight(20) >> 1);
		drawIcon(_g, x, arrowY, 20, 1);
		drawIcon(_g, x - 3, arrowY - (selected ? 8 : 0), 21, 2);
	}

	private static void drawRenderer(Graphics graphics, SpriteSheet sprite, int x, int y,
			int frameIndex, int mode) {
		// offsets are stored as (x, y) pairs per frame
		int offset = frameIndex << 1;
		if (offset > SpriteSheet.transformData[sprite.index].length) {
			offset = 0;
		}
		sprite.paintFrame(graphics, x - SpriteSheet.transformData[sprite.index][offset++], y
				- SpriteSheet.transformData[sprite.index][offset], frameIndex, mode);

	}

	static int randomRange(int min, int max) {
		return min + ((max - min) * (random.nextInt() & 0x3FF) >> 10);
	}

	public final void drawStats(Graphics _g, int centerX) {
		int boxWidth = this.sprites[9].getPixelWidth();
		int x = centerX - boxWidth - 5;
		int y = this.drawBottomBar(_g, x, 0);
		selectScreen(0);
		runScreen(0);
		drawTextAligned(_g, getString(468), x + (boxWidth >> 1), y + 22,
				Graphics.TOP | Graphics.HCENTER, false);
		selectScreen(2);
		runScreen(0);
		y += 26;
		drawTextAligned(_g, getString(298), x + 6, y, Graphics.TOP | Graphics.LEFT, false);
		int value = this.gameData2.getPower();
		if (this.actionPoints != 0) {
			if (this.actionPoints > 0) {
				runScreen(5);
			} else {
				runScreen(6);
			}
		}
		if (value == 1000 && (this.itemCount2 == 0 || this.actionPoints == 0)) {
			runScreen(3);
		}

		drawTextAligned(_g, String.valueOf(value - this.actionPoints * this.itemCount2 / 36),
				x + boxWidth - 6, y, Graphics.TOP | Graphics.RIGHT, false);
		y += 10;
		runScreen(0);
		drawTextAligned(_g, getString(299), x + 6, y, Graphics.TOP | Graphics.LEFT,
				false);
		value = this.gameData2.getAgility();
		if (this.deltaB != 0) {
			if (this.deltaB > 0) {
				runScreen(5);
			} else {
				runScreen(6);
			}
		}
		if (value == 1000 && (this.itemCount2 == 0 || this.deltaB == 0)) {
			runScreen(3);
		}
		drawTextAligned(_g, String.valueOf(value - this.deltaB * this.itemCount2 / 36),
				x + boxWidth - 6, y, Graphics.TOP | Graphics.RIGHT, false);
		y += 10;
		runScreen(0);
		drawTextAligned(_g, getString(301), x + 6, y, Graphics.TOP | Graphics.LEFT,
				false);
		value = this.gameData2.pending;
		if (this.deathTimer != 0) {
			runScreen(6);
		}
		drawTextAligned(_g, formatCurrency(value - this.deathTimer * this.itemCount2 / 36, 1),
				x + boxWidth - 6, y, Graphics.TOP | Graphics.RIGHT,
				false);
		y += 10;
		runScreen(0);
		drawTextAligned(_g, getString(320), x + (boxWidth >> 1), y, Graphics.TOP
				| Graphics.HCENTER, false);
		y += 10;
		value = this.gameData2.coins;
		if (this.deltaD != 0) {
			if (this.deltaD > 0) {
				runScreen(5);
			} else {
				runScreen(6);
			}
		}

		drawTextAligned(_g, formatCurrency(value - this.deltaD * this.itemCount2 / 36, 0),
				x + (boxWidth >> 1), y, Graphics.TOP | Graphics.HCENTER, false);
	}

	private void drawList(Graphics _g, boolean backgroundStyle) {
		_g.setClip(0, 0, width, height);
		_g.setColor(0);
		_g.fillRect(0, 0, width, height);

		int centerX = width >> 1;
		int labelX = panelY + 10;
		int valueX = (panelY + hitCount) - 3;

		if ((screenId == 100) && hasExtra) {
			selectScreen(1);
			runScreen(0);
			drawText(_g, getString(91), centerX, 0, Graphics.TOP | Graphics.HCENTER);
		}

		selectScreen(2);
		runScreen(0);
		if (this.playerName != null) {
			drawText(_g, this.playerName, (width >> 1), 5, Graphics.TOP | Graphics.HCENTER);
		}

		int scrollY = 0;
		int rowY = this.firstRowY;

		if (this.itemCount > 0) {
			if (this.scrollOffset2 > 0) {
				drawIcon(_g, width >> 1, rowY, 11, 33);

				hitLeft[0] = (width >> 1) - 9;// x 起始點
				hitTop[0] = rowY - 13;// y起始點
				hitRight[0] = (width >> 1) + 9;// x 終點
				hitBottom[0] = rowY;// y終點點
			}

			for (int i = this.scrollOffset2; i < this.scrollOffset2 + this.visibleRows
					&& i < this.itemCount; i++) {
				int currentRowY = rowY;
				if (i == this.selectedItem) {
					scrollY = currentRowY + this.itemGap + (this.itemHeight >> 1);
					runScreen(1);
				} else {
					runScreen(0);
				}

				if (this.itemDescs[i] == null) {
					drawText(_g, this.labels[i], centerX, currentRowY, Graphics.TOP
							| Graphics.HCENTER);
				} else {
					drawText(_g, this.labels[i], labelX, currentRowY, Graphics.TOP | Graphics.LEFT);
					drawText(_g, this.itemDescs[i], valueX, currentRowY, Graphics.TOP
							| Graphics.RIGHT);
				}
				rowY += this.itemHeight + this.itemGap;
			}

			if (this.visibleRows < this.itemCount) {
				scrollY = (this.areaY + 73 - 73) + (this.selectedItem * 73)
						/ (this.itemCount - 1) + (this.itemHeight >> 1);
				if (this.scrollOffset2
						+ (this.visibleRows) < this.itemCount) {
					drawIcon(_g, (width >> 1), rowY + 4, 10, 1);

					this.hitLeft[1] = (width >> 1) - 9;
					this.hitTop[1] = rowY + 4;
					this.hitRight[1] = (width >> 1) + 9;
					this.hitBottom[1] = rowY + 4 + 13;
				}

				this.scrollLeft = panelY + 10;
				this.scrollRight = (panelY + this.hitCount) - 3;
				this.scrollTop = this.areaY;
				this.scrollBottom = this.areaY + areaHeight;
				this.scrollStep = this.itemHeight + this.itemGap;
			}
		} else if (true != this.items2.isEmpty()) {
			int textX = (width + 8) >> 1;
			if (paused) {
			this.scrollLeft = panelY + 10;
			this.scrollRight = (panelY + this.hitCount) - 3;
			this.scrollTop = this.areaY;
			this.scrollBottom = this.areaY + areaHeight;
			this.scrollStep = this.cursorRow3 + this.itemGap;
				scrollY = (this.areaY + 73 - 73) + (this.scrollOffset2 * 73)
						/ (this.items2.size() - this.visibleRows) + (this.cursorRow3 >> 1);
			} else {
				scrollY = this.areaY + 73 - 36;
			}

			selectScreen(0);
			runScreen(0);
			if (this.scrollOffset2 > 0) {
				drawIcon(_g, width >> 1, rowY, 11, 33);// 箭頭往上
			}

			for (int i = this.scrollOffset2; i < this.scrollOffset2 + this.visibleRows
					&& i < this.items2.size(); i++) {
				drawText(_g, (String) this.items2.elementAt(i), textX, rowY, Graphics.TOP
						| Graphics.HCENTER);
				rowY += this.cursorRow3 + this.itemGap;
			}

			if (this.scrollOffset2 + (this.visibleRows) < this.items2.size()) {// 箭頭往下
				drawIcon(_g, width >> 1, rowY, 10, 1);
			}
		}

		int scrollProgress = (this.areaY + 73 - scrollY) * 15 / 73;
		scrollProgress += (randomRange(0, 4) + randomRange(0, 4)) - 5;
		if (scrollProgress < 0) {
			scrollProgress = 0;
		}
		int clipY = this.areaY + 73 - (scrollProgress * 73) / 15;
		_g.setClip(0, clipY, width, height - clipY);
		_g.setClip(0, 0, width, height);

	}

	private void drawSummary(Graphics _g) {
		this.drawTerrain(_g, 0, 0);

		String pagerTitle = getString(70);

		selectScreen(2);
		runScreen(2);
		drawText(_g, pagerTitle, (width + 18) >> 1, 4, Graphics.TOP | Graphics.HCENTER);

		selectScreen(1);
		runScreen(2);
		String _days = getString(303) + this.gameData2.day;
		drawText(_g, _days, (width + 18) >> 1, 25, Graphics.TOP | Graphics.HCENTER);
		drawText(_g, getString(328 + this.gameData2.day % 7),
				(width + 18) >> 1, 34, Graphics.TOP | Graphics.HCENTER);
		if (this.gameData2.getSlot() > 0) {
		drawIcon(_g, 23, 60, 4, 3);
		drawIcon(_g, 23, 60, 1, 3);

		drawText(_g, getString(cellTable[this.gameData2.getSlot()][1]), 35, 52, Graphics.TOP | Graphics.LEFT);

		drawIcon(_g, 23, 78, 4, 3);
		drawText(_g, this.gameData2.threshold + getString(304),
				35, 70, Graphics.TOP | Graphics.LEFT);

		drawIcon(_g, 23, 96, 8, 3);
		drawText(_g, 10 + getString(305), 35, 88, Graphics.TOP |
				Graphics.LEFT);
		} else {
			int count = this.items2.size();
			int yy1 = 52;
			for (int i = 0; i < count; i++) {
				drawText(_g, (String) this.items2.elementAt(i), (width + 18) >> 1, yy1, Graphics.TOP
			| Graphics.HCENTER);
				yy1 += 10;
			}
		}
	}

	private void drawPager(Graphics _g) {
		this.drawTerrain(_g, 0, 0);
		String pagerTitle = getString(36);
		int minSlot = 0;
		int maxSlot = 9;
		if (screenId != 527) {
			pagerTitle = getString(492);
			minSlot = 10;
			maxSlot = 21;
		}

		String pageLabel;
		if (this.gameData2.actionCount < minSlot) {
			this.gameData2.actionCount = minSlot;
		}
		if (this.gameData2.actionCount > maxSlot) {
			this.gameData2.actionCount = maxSlot;
		}

		selectScreen(2);
		runScreen(2);
		selectScreen(1);
		runScreen(2);
		int y1 = 0;
		// 顯示是欄位名稱
		if (this.gameData2.actionCount <= 9) {
			pageLabel = getString(318) + (this.gameData2.actionCount + 1);
		} else {
			pageLabel = getString(319) + (this.gameData2.actionCount - 9);
		}

		drawText(_g, pageLabel, (width + 18) >> 1, 0, Graphics.TOP | Graphics.HCENTER);
		y1 += 18;// 新增Y軸
		int[] orderTable;
		if (this.gameData2.items[this.gameData2.actionCount] == 1) {
			if (this.gameData2.actionCount <= 9) {
				// 宣告順序
				orderTable = new int[] { 1, 5, 3, 9, 2, 4, 6, 7, 8, 10 };

				y1 += 27;
				y1 -= 9;
				if (this.activeDialog != null) {
					activeDialog.paintFrame(_g, (width + 18) >> 1, 36, 0, 0);
					y1 = 36 + Math.max(3, (activeDialog.getFrameHeight(0) / 9) - 1)
							* 9;

					if (height < 128) {
						y1 -= 18;
					}
				}
			} else {
				y1 += 9;
				drawIcon(_g, width >> 1, y1, 16, 0);

				if (height < 128) {
					y1 += 18;
				} else {
					y1 += 36;
				}
			}
		} else {
			y1 += 9;
			drawText(_g, getString(308), (width + 18) >> 1, y1, Graphics.TOP
					| Graphics.HCENTER);
			y1 += 36;
		}

		int yy2 = 52;
		if (height < 128) {
			yy2 -= 18;
		}
		if (this.gameData2.actionCount < maxSlot) {
			drawIcon(_g, width - 18, yy2, 12, 0);
			this.hitLeft[2] = width - 18;
			this.hitRight[2] = width - 18 + this.boxWidth;
			this.hitTop[2] = yy2;
			this.hitBottom[2] = yy2 + 13;

		}
		// 左側
		if (this.gameData2.actionCount > minSlot) {
			drawIcon(_g, 18, yy2, 9, 0);
			this.hitLeft[3] = 18;
			this.hitRight[3] = 18 + this.boxWidth;
			this.hitTop[3] = yy2;
			this.hitBottom[3] = yy2 + 13;

		}

		if (this.items2.size() > 0 && this.gameData2.items[this.gameData2.actionCount] == 1) {

			y1 += 9;
			this.visibleRows = (height - y1) / 9;
			this.hitLeft[0] = (width + 18 - this.boxWidth) >> 1;
			this.hitRight[0] = (width + 18 + this.boxWidth) >> 1;
			this.hitTop[0] = y1 - 5 - this.boxPad;
			this.hitBottom[0] = y1 - 5;

			if (this.scrollOffset2 != 0) {
				drawIcon(_g, (width + 18) >> 1, y1 - 5,
						11, 33);
			}

			int itemTextY = y1;

			for (int i = this.scrollOffset2; i < this.scrollOffset2 + this.visibleRows
					&& i < this.items2.size(); i++) {

				drawText(_g, (String) this.items2.elementAt(i), (width + 18) >> 1, itemTextY,
						Graphics.TOP | Graphics.HCENTER);
				itemTextY += 9;
			}
			this.hitLeft[1] = (width + 18 - this.boxWidth) >> 1;
			this.hitRight[1] = (width + 18 + this.boxWidth) >> 1;
			this.hitTop[1] = itemTextY + 5;
			this.hitBottom[1] = (itemTextY + 5) + this.boxPad;

			if (this.scrollOffset2
					+ (this.visibleRows) < this.items2.size()) {

				drawIcon(_g, (width + 18) >> 1, itemTextY + 5,
						10, 1);
			}
		}
	}

	private void drawDetailList(Graphics _g) {
		this.drawTerrain(_g, 0, 0);
		String sCreditsText = getString(72);
		selectScreen(2);
		runScreen(2);
		drawText(_g, sCreditsText, (width + 18) >> 1, 4, Graphics.TOP | Graphics.HCENTER);

		selectScreen(1);
		runScreen(2);
		if (!this.items2.isEmpty()) {
			int yy1 = 34;
			this.hitLeft[0] = (width + 18 - this.boxWidth) >> 1;
			this.hitRight[0] = (width + 18 + this.boxWidth) >> 1;
			this.hitTop[0] = 29 - this.boxPad;// y起始點
			this.hitBottom[0] = 29;// y終點點

			if (this.scrollOffset2 != 0) {
				drawIcon(_g, (width + 18) >> 1, 29, 11, 33);// 箭頭往上
			}

			for (int i = this.scrollOffset2; i < this.scrollOffset2 + this.visibleRows
					&& i < this.items2.size(); i++) {
				drawText(_g, (String) this.items2.elementAt(i), (width + 18) >> 1, yy1,
						Graphics.TOP | Graphics.HCENTER);
				yy1 += 9;
			}
			this.hitLeft[1] = (width + 18 - this.boxWidth) >> 1;
			this.hitRight[1] = (width + 18 + this.boxWidth) >> 1;
			this.hitTop[1] = yy1 + 5;
			this.hitBottom[1] = (yy1 + 5) + this.boxPad;

			if (this.scrollOffset2
					+ (this.visibleRows) < this.items2.size()) {// 箭頭往下

				drawIcon(_g, (width + 18) >> 1, yy1 + 5,
						10, 1);
			}
		}
	}

	private void drawEntryTable(Graphics _g) {
		this.drawTerrain(_g, 0, 0);
		selectScreen(2);
		runScreen(2);
		drawText(_g, getString(74), (width + 18) >> 1, 4, Graphics.TOP | Graphics.HCENTER);

		selectScreen(1);
		runScreen(2);
		int yy1 = 34;
		for (int i = this.scrollOffset2; i < this.scrollOffset2 + this.visibleRows; i++) {
			if (this.gameData2.order[i] == 0) {
				drawIcon(_g, 5, yy1 - 3, 1, 0);
			} else if (this.gameData2.order[i] == (i + 1)) {
				drawIcon(_g, 5, yy1 - 3, 17, 0);
			} else if (this.gameData2.order[i] <= (i)) {
				drawIcon(_g, 5, yy1 - 3, 18, 0);
			} else {
				drawIcon(_g, 5, yy1 - 3, 19, 0);
			}

			selectScreen(2);
			drawText(_g, (i + 1) + ".", 16, yy1 - 3, Graphics.TOP | Graphics.RIGHT);
			selectScreen(1);

			drawText(_g, this.gameData2.titles[i], 15, yy1, Graphics.TOP | Graphics.LEFT);
			yy1 += 9;

			if (this.gameData2.subtitles[i].length() > 20) {
				drawText(_g, this.gameData2.subtitles[i], width - 2, yy1, Graphics.TOP
						| Graphics.RIGHT);
			} else {
				drawText(_g, this.gameData2.subtitles[i], width - 5, yy1, Graphics.TOP
						| Graphics.RIGHT);
			}

			yy1 += 9;
			yy1 += 9;
		}

		// 上畫箭頭hitBox
		this.hitLeft[0] = (width + 18 - this.boxWidth) >> 1;
		this.hitRight[0] = (width + 18 + this.boxWidth) >> 1;
		this.hitTop[0] = 34 - this.boxPad;// y起始點
		this.hitBottom[0] = 34;// y終點點

		// 下畫箭頭hitBox
		this.hitLeft[1] = (width + 18 - this.boxWidth) >> 1;
		this.hitRight[1] = (width + 18 + this.boxWidth) >> 1;
		this.hitTop[1] = yy1;// y起始點
		this.hitBottom[1] = yy1 + this.boxPad;// y終點點

		if (this.scrollOffset2 != 0) {
			drawIcon(_g, (width + 18) >> 1, 34, 11, 33);// 箭頭往上
		}
		if (this.scrollOffset2 < (10 - this.visibleRows)) {// 箭頭往下

			yy1 -= 9;
			yy1 += 4;
			drawIcon(_g, (width + 18) >> 1, yy1, 10, 1);
		}
	}
}
