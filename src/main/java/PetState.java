/*
 * Holds the state of one play-through and the rules that change it: player stats, the clock, fines
 * and jail, per-slot song ratings, released singles, a ten-row chart, and the scripted event that
 * is running. Action methods such as applyGig, applyRehearsal, applyLeafleting, applyInterview and
 * recordSingle record the outcome in actionType and amount and change stats through clamping add
 * helpers. The caller then polls advanceEvent, which handles waking and weekly rollover, picks and
 * runs event scripts from GameScreen.eventRecords, and sets resultCode so getMessage can build the
 * text to show. Event conditions and script steps are short bytecode arrays read by
 * checkCondition, runScript and evalExpression, which reach fields through getVariable and the
 * assignment switch in runScript. save and load move the persisted fields in one shared fixed
 * order, so any change to one must be made to the other.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PetState {

    /**
     * Back reference used to hand display deltas (coinsDelta, weightDelta, hypeDelta, powerDelta),
     * the weekly transition flag, queuedState, angle and currency formatting to the screen.
     */
    GameScreen game;
    /**
     * Index into GameScreen.playerNames; that name is the artist string rebuildChart uses to
     * recognise the player's rows, and script variable 122 can only set it to 0 or 1.
     */
    int playerCharacter;
    int interviewDifficulty;
    private String name;
    /**
     * Not clamped: addCoins, payFines and leaflet costs can take it below zero.
     */
    int coins;
    /**
     * Kept in units ten times the shown value (getWeight divides by 10) and clamped to 0..10000 by
     * addWeight.
     */
    private int weight;
    /**
     * Running total of daily weight since the last weekly payout; dailyUpdate adds to it each day
     * and clears it on days divisible by 7, like hypeSum and powerSum.
     */
    private int weightSum;
    /**
     * Ten times the shown hype, clamped to 0..10000 by addHype.
     */
    int hypePoints;
    private int hypeSum;
    /**
     * Ten times the shown power, clamped to 10..10000 by addPower, so getPowerLevel never drops
     * below 1.
     */
    int power;
    private int powerSum;
    /**
     * Outstanding debt. wakeUp adds a quarter of it each morning while it is positive, amounts of
     * 10000 or more are rounded down to whole thousands, and serveJailTime turns it into days.
     */
    int finesOwed;
    /**
     * Set to 1 when debt first appears, raised by one on each wake-up with debt, and cleared by
     * payFines or serveJailTime.
     */
    int unpaidNights;
    /**
     * Total days spent in jail across the game; it also feeds the week-boundary test in
     * serveJailTime.
     */
    private int jailDays;
    /**
     * Best (lowest) chart position any single has reached; 101 means none yet and is shown as
     * "N/A" in script text.
     */
    private int bestChartRank;
    /**
     * placeTable row of the label for the current deal or audition, -1 when there is none;
     * applyGig and recordSingle read its tier through placeTable[labelPlace][3].
     */
    int labelPlace;
    /**
     * Deal result set by an audition gig: a positive value is the number of singles the deal
     * requires, -1 and -2 are the two failure outcomes, and 0 means no result yet.
     */
    int dealSongs;
    /**
     * Second deal value worked out next to dealSongs in applyGig, capped at the label tier and
     * cleared when the deal completes.
     */
    int threshold2;
    /**
     * Singles made under the current deal; reaching dealSongs ends the deal in recordSingle.
     */
    int singlesRecorded;
    /**
     * Bit set with one bit per place index (1 << place), written by setBattleWon and read by
     * hasWonBattle.
     */
    private int battlesWon;
    /**
     * Bit set of blocked labels, one bit per place index, like battlesWon.
     */
    private int blockedLabels;
    /**
     * Selected band member, cycled by nextCursor within 0..min(bandSize - 1, 3).
     */
    int cursor;
    /**
     * While true, getSignedLabel reports -1 and applyGig treats the gig as an audition for
     * labelPlace.
     */
    boolean auditionPending;
    /**
     * Set at the end of a day on which a perfect gig happened (see perfectHit in advanceEvent).
     */
    boolean finished;
    /**
     * Set by applyGig when a gig rated 5 is played at a tier-5 venue while GameScreen.miniGameMode
     * is 5.
     */
    private boolean perfectHit;
    int openDistricts;
    /**
     * 0..3, mapped to travelSpeed by setTransportLevel; travelSpeed itself is not saved and is
     * rebuilt from this on load.
     */
    int transportLevel;
    int travelSpeed;
    int location;
    int day;
    int hour;
    int minute;
    /**
     * Ten free script variables, addressed by scripts as variable ids 130..139 (index = id - 130).
     */
    int[] storyValues;
    int collectionPage;
    public int interviewScore;
    /**
     * Lifetime totals: each add helper adds only positive deltas to its total, before clamping, so
     * a gain cut off by the cap still counts in full.
     */
    private long coinsEarned;
    private long finesTotal;
    private long powerTotal;
    private long hypeTotal;
    private long weightTotal;
    /**
     * Set by a gig or by the clock passing midnight; while set, advanceClock caps the time at
     * 04:30, and advanceEvent clears it and sets needsSleep.
     */
    boolean dayOver;
    boolean needsSleep;
    boolean awakened;
    /**
     * Set by wakeUp and consumed by advanceEvent, which then runs the daily update and moves the
     * day forward.
     */
    private boolean wakePending;
    private boolean actionDone;
    private boolean tired;
    boolean leafletsUnlocked;
    private boolean hasWarning;
    /**
     * Code of the last action (1 rehearsal, 3 leaflets, 4 gig, 5 interview, 6 single, 16 fines
     * paid, 20 woke up); condition opcode 9 tests it as code - 209.
     */
    private int actionType;
    /**
     * Player's menu choice, tested by condition opcode 13 as code - 209.
     */
    private int choice;
    /**
     * Result size of the last action (rating, percent or score), exposed to scripts as variable
     * 111 and tested by condition opcode 9.
     */
    int amount;
    private int lastGain;
    private int lastCost;
    private int lastBonus;
    /**
     * Bounds of random script variable 115, set by opcode 14 with keys 119 and 120.
     */
    private int minChance;
    private int maxChance;
    /**
     * Place index picked at random by opcode 14 key 116; used by the location code 16500 and by
     * the ^L and ^D text codes.
     */
    int target;
    private int valueS;
    private int valueT;
    /**
     * Index of the running multi-part event, -1 when none; while it is set, events that would
     * start another quest are skipped.
     */
    int questEvent;
    /**
     * The parts of the quest's event record, each starting with its kind code (2 start script, 3
     * no-branch script, 4 condition, 5 script for a met condition).
     */
    private short[][] questParts;
    private int questPartCount;
    /**
     * A message from the script is waiting for getMessage; the script stays paused at scriptPos
     * until it is taken.
     */
    private boolean hasMessage;
    private boolean messageIsQuestion;
    private boolean statsRequested;
    /**
     * The quest has a kind-3 part, so a question can be answered no through answerNo using
     * noBranchEvent.
     */
    private boolean hasNoBranch;
    private int noBranchEvent;
    /**
     * Days before random events (header high byte non-zero) may be chosen again; dailyUpdate
     * counts it down.
     */
    private int randomEventCooldown;
    private String messageText;
    String statusText;
    String detailText;
    private int scriptEvent;
    /**
     * Bytecode being run and the read position within it; scriptPos survives a pause for a message
     * so runScript can resume where it stopped.
     */
    private short[] script;
    private int scriptPos;
    private boolean scriptRunning;
    /**
     * True from construction until the first advanceEvent. It selects divisor 10 instead of 100
     * for weight, hype and power in getVariable and runScript, and makes several variables read as
     * 0.
     */
    private boolean fullScale;
    /**
     * One row per song slot: column 0 marks the slot active (counted by getBandSize), 1 combined
     * rating, 3 is cleared on recording, 4 rating sum, 5 play count, 6 rounded average, 7..10 best
     * rehearsal rating per part.
     */
    int[][] songStats;
    /**
     * One row per song slot: [0] song index or -1 when empty, [1] release day, [2] rating at
     * release, [3] label tier, [4] latest weekly sales, [5] percent share of sales paid as coins.
     */
    private int[][] releasedSingles;
    /**
     * 22 held-item flags where 1 means held; script text counts indexes 0..8 and 10..21
     * separately.
     */
    public short[] items;
    private int[] friendPlaces;
    /**
     * Per-event day counters: 0 means eligible, a positive value counts down daily, and -1 marks
     * the event finished because only positive values are decremented.
     */
    private int[] eventCooldowns;
    /**
     * Per-tip counters; shouldShowTip returns true for a tip's first three calls.
     */
    int[] tipCounts;
    String[] chartArtists;
    String[] chartSongs;
    /**
     * A non-zero value is the row's 1-based position before the last rebuild; rebuildChart also
     * uses non-zero as the mark for rows it keeps.
     */
    int[] chartPreviousRanks;
    /**
     * Tells the caller what advanceEvent produced: 0 nothing, 1 morning, 3 message, 4 question
     * with a no answer, 6 stats, 7 weekly summary; getMessage turns it into text.
     */
    int resultCode;

    static {
        // not referenced anywhere
        int[] steps = { 5, 10, 20, 35, 50 };
    }

    /**
     * Allocates only the chart arrays; the other arrays are created by initialize or load, so one
     * of those must run before any other method.
     */
    PetState(GameScreen screen) {
        chartArtists = new String[10];
        chartSongs = new String[10];
        chartPreviousRanks = new int[10];
        finesOwed = 0;
        unpaidNights = 0;
        jailDays = 0;
        bestChartRank = 101;
        labelPlace = -1;

        dayOver = false;
        needsSleep = false;
        awakened = false;
        wakePending = false;
        actionDone = false;
        tired = false;
        leafletsUnlocked = false;
        hasWarning = false;

        transportLevel = 0;
        travelSpeed = 1;
        fullScale = true;
        auditionPending = false;
        game = screen;
    }

    /**
     * Sets up a new game. Names longer than 8 characters keep their first seven plus the last one,
     * so "Bartholomew" becomes "Bartholw" and fits the 8-character save field.
     */
    final void initialize(String s, int i) {
        int j;
        if ((j = s.length()) <= 8) {
            name = s;
        }
        else {
            name = (new StringBuffer()).append(s.substring(0, 7)).append(s.charAt(j - 1)).toString();
        }
        playerCharacter = 0;
        collectionPage = 0;
        // Starting coins and weight come from the balance table; weight is multiplied by 10 to
        // match its internal units.
        coins = GameScreen.balanceValues[0];
        weight = GameScreen.balanceValues[1] * 10;
        power = 10;
        hypePoints = 10;
        openDistricts = 0;
        powerTotal = power;
        hypeTotal = hypePoints;
        weightTotal = weight;
        variant = -1;
        storyValues = new int[10];
        // Slot 0 starts active; slots 1..3 start with 5 in one of part columns 8..10, which
        // updateSongRating uses once those slots become active.
        songStats = new int[5][11];
        songStats[0][0] = 1;
        songStats[0][8] = 0;
        songStats[0][9] = 0;
        songStats[0][10] = 0;
        songStats[1][8] = 5;
        songStats[1][9] = 0;
        songStats[1][10] = 0;
        songStats[2][8] = 0;
        songStats[2][9] = 5;
        songStats[2][10] = 0;
        songStats[3][8] = 0;
        songStats[3][9] = 0;
        songStats[3][10] = 5;
        songStats[4][8] = 0;
        songStats[4][9] = 0;
        songStats[4][10] = 0;
        releasedSingles = new int[5][6];
        // -1 marks an empty single slot, which rebuildChart and dailyUpdate skip.
        for (int k = 0; k < 5; k++) {
            releasedSingles[k][0] = -1;
        }
        items = new short[22];
        friendPlaces = new int[4];
        eventCooldowns = new int[GameScreen.eventCount];
        tipCounts = new int[16];
        // The clock starts at 02:30 on day 0.
        hour = 2;
        day = 0;
        minute = 30;
        questEvent = -1;
        randomEventCooldown = 0;
        location = 0;
        dealSongs = 0;
        threshold2 = 0;
        singlesRecorded = 0;
        labelPlace = -1;
        finesOwed = 0;
        unpaidNights = 0;
        jailDays = 0;
        bestChartRank = 101;
        // Fills all ten chart rows with random entries; the coin flip chooses between the band and
        // the solo word sets for both artist and title.
        for (int l = 0; l < 10; l++) {
            boolean flag;
            if (GameScreen.randomRange(0, 2) == 0) {
                flag = true;
            }
            else {
                flag = false;
            }
            chartArtists[l] = randomArtist(flag);
            chartSongs[l] = randomSongTitle(flag);
            chartPreviousRanks[l] = 0;
        }
        // Runs with no releases, so it only reshuffles and refills the random rows;
        // setOpenDistricts(0) then resets transport and marks slots 1..4 inactive.
        rebuildChart();
        setOpenDistricts(openDistricts);
    }

    /**
     * Reads the stream in exactly the order save writes it. The name is stored as a length
     * followed by eight chars, so all eight are read and only the first length are kept.
     */
    final void load(DataInputStream in) throws IOException {
        try {
            char chars[] = new char[in.readInt()];
            for (int i = 0; i < 8; i++) {
                char c = in.readChar();
                if (i < chars.length) {
                    chars[i] = c;
                }
            }
            name = new String(chars);
            playerCharacter = in.readByte();
            coins = in.readInt();
            weight = in.readInt();
            hypePoints = in.readInt();
            power = in.readInt();
            weightSum = in.readInt();
            hypeSum = in.readInt();
            powerSum = in.readInt();
            coinsEarned = in.readLong();
            finesTotal = in.readLong();
            powerTotal = in.readLong();
            hypeTotal = in.readLong();
            weightTotal = in.readLong();
            openDistricts = in.readByte();
            transportLevel = in.readByte();
            // travelSpeed is not stored, so it is rebuilt from the level just read.
            setTransportLevel(transportLevel);
            finesOwed = in.readInt();
            unpaidNights = in.readByte();
            jailDays = in.readInt();
            bestChartRank = in.readInt();
            variant = in.readInt();
            labelPlace = in.readInt();
            auditionPending = in.readBoolean();
            dealSongs = in.readByte();
            threshold2 = in.readByte();
            singlesRecorded = in.readByte();
            cursor = in.readByte();
            location = in.readInt();
            day = in.readShort();
            hour = in.readByte();
            minute = in.readByte();
            collectionPage = in.readByte();
            dayOver = in.readBoolean();
            needsSleep = in.readBoolean();
            awakened = in.readBoolean();
            wakePending = in.readBoolean();
            actionDone = in.readBoolean();
            tired = in.readBoolean();
            leafletsUnlocked = in.readBoolean();
            hasWarning = in.readBoolean();
            actionType = in.readInt();
            amount = in.readInt();
            lastGain = in.readInt();
            lastCost = in.readInt();
            lastBonus = in.readInt();
            minChance = in.readInt();
            maxChance = in.readInt();
            target = in.readInt();
            valueS = in.readInt();
            valueT = in.readInt();
            battlesWon = in.readInt();
            blockedLabels = in.readInt();
            // Fixed-size blocks (10 story values, 16 tips, 5x11 song stats, 5x6 singles) carry no
            // length and must match save's loop bounds.
            storyValues = new int[10];
            for (int j = 0; j < 10; j++) {
                storyValues[j] = in.readInt();
            }

            tipCounts = new int[16];
            for (int k = 0; k < 16; k++) {
                tipCounts[k] = in.readInt();
            }

            songStats = new int[5][11];
            for (int l = 0; l < 5; l++) {
                for (int j1 = 0; j1 < 11; j1++) {
                    songStats[l][j1] = in.readInt();
                }

            }

            releasedSingles = new int[5][6];
            for (int i1 = 0; i1 < 5; i1++) {
                for (int k1 = 0; k1 < 6; k1++) {
                    releasedSingles[i1][k1] = in.readInt();
                }

            }

            // These three arrays are stored with a length in front. The eventCooldowns length read
            // here must be at least GameScreen.eventCount, because dailyUpdate and advanceEvent
            // index it up to that count.
            int i2 = in.readInt();
            items = new short[i2];
            for (int l1 = 0; l1 < i2; l1++) {
                items[l1] = in.readShort();
            }

            int j2 = in.readInt();
            friendPlaces = new int[j2];
            for (int i3 = 0; i3 < j2; i3++) {
                friendPlaces[i3] = in.readInt();
            }

            int k2 = in.readInt();
            eventCooldowns = new int[k2];
            for (int j3 = 0; j3 < k2; j3++) {
                eventCooldowns[j3] = in.readInt();
            }

            questEvent = in.readInt();
            randomEventCooldown = in.readInt();
            // A flag comes before each optional text; when the flag is false the field keeps its
            // current value.
            if (in.readBoolean()) {
                detailText = in.readUTF();
            }
            if (in.readBoolean()) {
                statusText = in.readUTF();
            }
            // The chart arrays already exist from the constructor and are filled in place.
            for (int k3 = 0; k3 < 10; k3++) {
                chartPreviousRanks[k3] = in.readInt();
                chartArtists[k3] = in.readUTF();
                chartSongs[k3] = in.readUTF();
            }

            return;
        }
        catch (IOException e) {
            throw e;
        }
    }

    /**
     * Writes the persisted fields in the order load reads them. Quest parts, the paused script and
     * any waiting message are not part of the stream.
     */
    final void save(DataOutputStream out) throws IOException {
        try {
            // The name is cut to eight chars and padded with zero chars; "Ann" is written as
            // length 3 followed by A, n, n and five zero chars.
            char chars[] = new char[8];
            int i = Math.min(name.length(), 8);
            name.getChars(0, i, chars, 0);
            out.writeInt(i);
            for (int j = 0; j < 8; j++) {
                out.writeChar(chars[j]);
            }

            out.writeByte(playerCharacter);
            out.writeInt(coins);
            out.writeInt(weight);
            out.writeInt(hypePoints);
            out.writeInt(power);
            out.writeInt(weightSum);
            out.writeInt(hypeSum);
            out.writeInt(powerSum);
            out.writeLong(coinsEarned);
            out.writeLong(finesTotal);
            out.writeLong(powerTotal);
            out.writeLong(hypeTotal);
            out.writeLong(weightTotal);
            out.writeByte(openDistricts);
            out.writeByte(transportLevel);
            out.writeInt(finesOwed);
            out.writeByte(unpaidNights);
            out.writeInt(jailDays);
            out.writeInt(bestChartRank);
            out.writeInt(variant);
            out.writeInt(labelPlace);
            out.writeBoolean(auditionPending);
            out.writeByte(dealSongs);
            out.writeByte(threshold2);
            out.writeByte(singlesRecorded);
            out.writeByte(cursor);
            out.writeInt(location);
            out.writeShort(day);
            out.writeByte(hour);
            out.writeByte(minute);
            out.writeByte(collectionPage);
            out.writeBoolean(dayOver);
            out.writeBoolean(needsSleep);
            out.writeBoolean(awakened);
            out.writeBoolean(wakePending);
            out.writeBoolean(actionDone);
            out.writeBoolean(tired);
            out.writeBoolean(leafletsUnlocked);
            out.writeBoolean(hasWarning);
            out.writeInt(actionType);
            out.writeInt(amount);
            out.writeInt(lastGain);
            out.writeInt(lastCost);
            out.writeInt(lastBonus);
            out.writeInt(minChance);
            out.writeInt(maxChance);
            out.writeInt(target);
            out.writeInt(valueS);
            out.writeInt(valueT);
            out.writeInt(battlesWon);
            out.writeInt(blockedLabels);
            // Fixed-size blocks are written without lengths, so their bounds must stay the same as
            // in load.
            for (int k = 0; k < 10; k++) {
                out.writeInt(storyValues[k]);
            }

            for (int l = 0; l < 16; l++) {
                out.writeInt(tipCounts[l]);
            }

            for (int i1 = 0; i1 < 5; i1++) {
                for (int l2 = 0; l2 < 11; l2++) {
                    out.writeInt(songStats[i1][l2]);
                }

            }

            for (int j1 = 0; j1 < 5; j1++) {
                for (int i3 = 0; i3 < 6; i3++) {
                    out.writeInt(releasedSingles[j1][i3]);
                }

            }

            int k1 = items.length;
            out.writeInt(k1);
            for (int j2 = 0; j2 < k1; j2++) {
                out.writeShort(items[j2]);
            }

            int k2 = friendPlaces.length;
            out.writeInt(k2);
            for (int i4 = 0; i4 < k2; i4++) {
                out.writeInt(friendPlaces[i4]);
            }

            int l1 = eventCooldowns.length;
            out.writeInt(l1);
            for (int j3 = 0; j3 < l1; j3++) {
                out.writeInt(eventCooldowns[j3]);
            }

            out.writeInt(questEvent);
            out.writeInt(randomEventCooldown);
            // A presence flag comes before each optional text so that null can be restored as "not
            // present".
            if (detailText != null) {
                out.writeBoolean(true);
                out.writeUTF(detailText);
            }
            else {
                out.writeBoolean(false);
            }
            if (statusText != null) {
                out.writeBoolean(true);
                out.writeUTF(statusText);
            }
            else {
                out.writeBoolean(false);
            }
            for (int k3 = 0; k3 < 10; k3++) {
                out.writeInt(chartPreviousRanks[k3]);
                out.writeUTF(chartArtists[k3]);
                out.writeUTF(chartSongs[k3]);
            }

            return;
        }
        catch (IOException e) {
            throw e;
        }
    }

    /**
     * Power divided by 100, with a floor of 1; power 250 gives 2 and the cap of 10000 gives 100.
     */
    final int getPowerLevel() {
        int i;
        if ((i = power / 100) < 1) {
            i = 1;
        }
        return i;
    }

    final int getPower() {
        return power / 10;
    }

    final String getPowerText() {
        return formatTenths(power);
    }

    final int getWeight() {
        return weight / 10;
    }

    final int getHype() {
        return hypePoints / 10;
    }

    final String getHypeText() {
        return formatTenths(hypePoints);
    }

    /**
     * Integer division drops the last digit, so 257 becomes "25".
     */
    static String formatTenths(int tenths) {
        return (new StringBuffer()).append("").append(tenths / 10).toString();
    }

    /**
     * Zero-pads both parts, so 8:05 becomes "08:05".
     */
    final String formatClock() {
        return (new StringBuffer()).append(padNumber(hour, 2)).append(":").append(padNumber(minute, 2)).toString();
    }

    /**
     * Puts "0000" in front and keeps the last digits chars: (7, 2) gives "07", and (123, 2) gives
     * "23" because wider numbers lose their high digits.
     */
    static String padNumber(int number, int digits) {
        String s;
        int k = (s = (new StringBuffer()).append("0000").append(number).toString()).length();
        return s.substring(k - digits, k);
    }

    /**
     * A pending audition hides the label, so callers see -1 until the audition result is applied.
     */
    final int getSignedLabel() {
        if (auditionPending) {
            return -1;
        }
        return labelPlace;
    }

    /**
     * Song titles are consecutive word-table entries indexed by slot.
     */
    static String getSongTitle(int song) {
        return GameCanvas2.getWord(song + 136);
    }

    /**
     * Place 0 counts as a friend place without looking at friendPlaces.
     */
    final boolean isFriendPlace(int place) {
        if (place == 0) {
            return true;
        }
        for (int j = 0; j < 4; j++) {
            if (friendPlaces[j] == place) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clamps power to 10..10000; 9990 + 50 becomes 10000 while powerTotal still grows by 50. Calls
     * with 0 are used only to re-clamp.
     */
    private void addPower(int delta) {
        power += delta;
        if (delta > 0) {
            powerTotal += delta;
        }
        if (power > 10000) {
            power = 10000;
        }
        if (power < 10) {
            power = 10;
        }
    }

    /**
     * Clamps weight to 0..10000 and adds only positive deltas to the lifetime total.
     */
    private void addWeight(int delta) {
        weight += delta;
        if (delta > 0) {
            weightTotal += delta;
        }
        if (weight > 10000) {
            weight = 10000;
        }
        if (weight < 0) {
            weight = 0;
        }
    }

    /**
     * Clamps hype to 0..10000 and adds only positive deltas to the lifetime total.
     */
    final void addHype(int delta) {
        hypePoints += delta;
        if (delta > 0) {
            hypeTotal += delta;
        }
        if (hypePoints > 10000) {
            hypePoints = 10000;
        }
        if (hypePoints < 0) {
            hypePoints = 0;
        }
    }

    /**
     * No clamp; only gains are added to coinsEarned.
     */
    final void addCoins(int delta) {
        coins += delta;
        if (delta > 0) {
            coinsEarned += delta;
        }
    }

    /**
     * A band artist is one word from a fixed range; a solo artist is a word plus " #" and
     * randomRange(0, 15) + 1.
     */
    private static String randomArtist(boolean isBand) {
        if (isBand) {
            return GameCanvas2.getWord(GameScreen.randomRange(0, 10) + 373);
        }
        int i = GameScreen.randomRange(0, 6);
        return (new StringBuffer()).append(GameCanvas2.getWord(i + 383)).append(" #").append(GameScreen.randomRange(0, 15) + 1).toString();
    }

    /**
     * Band titles either join three words with spaces (when the first roll is above 1) or join a
     * connector word chosen by a roll of 0 or 1 straight onto a second word; solo titles are two
     * words plus " #" and a number from 20 upward.
     */
    private static String randomSongTitle(boolean isBand) {
        if (isBand) {
            int i = GameScreen.randomRange(0, 10);
            int j = GameScreen.randomRange(0, 6);
            int k = GameScreen.randomRange(0, 6);
            StringBuffer buffer = new StringBuffer(GameCanvas2.getWord(j + 341));
            if (i > 1) {
                buffer.append(' ');
                buffer.append(GameCanvas2.getWord(k + 347));
                buffer.append(' ');
                buffer.append(GameCanvas2.getWord(353 + GameScreen.randomRange(0, 6)));
            }
            else {
                if (i == 0) {
                    buffer.append(GameCanvas2.getWord(371));
                }
                else {
                    buffer.append(GameCanvas2.getWord(372));
                }
                buffer.append(GameCanvas2.getWord(k + 347));
            }
            return buffer.toString();
        }
        int l = GameScreen.randomRange(0, 6);
        int i1 = GameScreen.randomRange(0, 6);
        int j1 = GameScreen.randomRange(0, 80) + 20;
        StringBuffer buffer;
        (buffer = new StringBuffer(GameCanvas2.getWord(l + 359))).append(' ');
        buffer.append(GameCanvas2.getWord(i1 + 365));
        buffer.append(" #");
        buffer.append(j1);
        return buffer.toString();
    }

    /**
     * Rebuilds the chart each week. Player rows and a few random rows are kept, each released
     * single gets a rank from its age and the player's stats, rows that became free are filled
     * with charting singles or random filler, and then the rows are shuffled and player rows are
     * moved to their computed rank.
     */
    private void rebuildChart() {
        int j = 0;
        int rosterPos[] = new int[5];
        int ranks[] = new int[5];
        String s = GameScreen.playerNames[playerCharacter];
        // First pass marks every player row as kept at its 1-based position and records which song
        // slot sits in which row; all other rows are marked free (0).
        for (int l = 0; l < 10; l++) {
            if (chartArtists[l].compareTo(s) == 0) {
                chartPreviousRanks[l] = l + 1;
                j++;
                for (int i = 0; i < 5; i++) {
                    if (chartSongs[l].compareTo(getSongTitle(i)) == 0) {
                        rosterPos[i] = l + 1;
                        break;
                    }
                }

            }
            else {
                chartPreviousRanks[l] = 0;
            }
        }

        int i1;
        // Up to five other rows, or 10 minus the player-row count when there are more than five
        // player rows, are also kept. Each pick tries at most 20 random rows before giving up so a
        // full chart cannot loop forever.
        if (j <= 5) {
            i1 = 5;
        }
        else {
            i1 = 10 - j + 0;
        }
        int k1 = GameScreen.randomRange(0, i1);
        for (int j1 = 0; j1 < k1; j1++) {
            int k = 0;
            int l2 = GameScreen.randomRange(0, 10);
            for (; chartPreviousRanks[l2] != 0; l2 = GameScreen.randomRange(0, 10)) {
                if (++k >= 20) {
                    l2 = -1;
                    break;
                }
            }

            if (l2 >= 0) {
                chartPreviousRanks[l2] = l2 + 1;
            }
        }

        int missing[] = new int[5];
        int l1 = 0;
        // Rank = 100 + days since release - ((2 x power level + hype/100) x (tier + release rating
        // + current rating)) / 40, at least 1. For example, 7 days, level 2, hype 300, tier 3 and
        // ratings 40 and 40 give 107 - (7 x 83)/40 = 93.
        for (int i3 = 0; i3 < 5; i3++) {
            int offer[];
            if ((offer = releasedSingles[i3])[0] == -1) {
                continue;
            }
            int j3;
            if ((j3 = (100 + day - offer[1] + 0) - (((getPowerLevel() + hypePoints / 100) + getPowerLevel()) * (offer[3] + offer[2] + songStats[i3][1])) / 40) < 1) {
                j3 = 1;
            }
            ranks[i3] = j3;
            if (j3 < bestChartRank) {
                bestChartRank = j3;
            }
            // A single that falls below 10th frees its row; a single in the top 10 without a row
            // is queued in missing.
            if (j3 > 10 && rosterPos[i3] > 0) {
                chartPreviousRanks[rosterPos[i3] - 1] = 0;
            }
            if (j3 <= 10 && rosterPos[i3] == 0) {
                missing[l1] = i3;
                l1++;
            }
        }

        // Resolves equal ranks from 1 to 9: of two singles on the same rank, the one with higher
        // weekly sales keeps it and the other moves down one, which can cascade into the next
        // rank. On equal sales the one found first moves down.
        for (int k2 = 1; k2 < 10; k2++) {
            int k3 = -1;
            for (int i2 = 0; i2 < 5; i2++) {
                if (ranks[i2] == k2) {
                    if (k3 == -1) {
                        k3 = i2;
                    }
                    else if (releasedSingles[k3][4] > releasedSingles[i2][4]) {
                        ranks[i2] = k2 + 1;
                    }
                    else {
                        ranks[k3] = k2 + 1;
                        k3 = i2;
                    }
                }
            }

        }

        // Free rows get queued player singles first, taken from the end of missing, and then
        // random filler.
        for (int l3 = 0; l3 < 10; l3++) {
            if (chartPreviousRanks[l3] == 0) {
                if (l1 > 0) {
                    l1--;
                    chartArtists[l3] = s;
                    chartSongs[l3] = getSongTitle(missing[l1]);
                }
                else {
                    boolean flag;
                    if (GameScreen.randomRange(0, 2) == 0) {
                        flag = true;
                    }
                    else {
                        flag = false;
                    }
                    chartArtists[l3] = randomArtist(flag);
                    chartSongs[l3] = randomSongTitle(flag);
                }
            }
        }

        // Fisher-Yates shuffle that moves rank markers, songs and artists together so each row
        // stays consistent.
        for (int j2 = 0; j2 < 10 - 1; j2++) {
            int k = GameScreen.randomRange(0, 10 - j2);
            int i4 = chartPreviousRanks[j2 + k];
            String s1 = chartSongs[j2 + k];
            String s2 = chartArtists[j2 + k];
            chartPreviousRanks[j2 + k] = chartPreviousRanks[j2];
            chartSongs[j2 + k] = chartSongs[j2];
            chartArtists[j2 + k] = chartArtists[j2];
            chartPreviousRanks[j2] = i4;
            chartSongs[j2] = s1;
            chartArtists[j2] = s2;
        }

        // Moves each player row to its computed rank by swapping it with the row at rank - 1. The
        // row index is stepped back so the entry that was swapped in is checked too; this relies
        // on player rows having ranks 1..10.
        for (int i5 = 0; i5 < 10; i5++) {
            if (chartArtists[i5].compareTo(s) == 0) {
                String s3 = chartSongs[i5];
                for (int j4 = 0; j4 < 5; j4++) {
                    if (s3.compareTo(getSongTitle(j4)) != 0 || ranks[j4] == i5 + 1) {
                        continue;
                    }
                    int l5 = (ranks[j4] - 1) - i5;
                    int k4 = chartPreviousRanks[i5 + l5];
                    String s4 = chartSongs[i5 + l5];
                    String s5 = chartArtists[i5 + l5];
                    chartPreviousRanks[i5 + l5] = chartPreviousRanks[i5];
                    chartSongs[i5 + l5] = chartSongs[i5];
                    chartArtists[i5 + l5] = chartArtists[i5];
                    chartPreviousRanks[i5] = k4;
                    chartSongs[i5] = s4;
                    chartArtists[i5] = s5;
                    i5--;
                    break;
                }

            }
        }

    }

    final void resetCollectionPage() {
        collectionPage = 0;
    }

    /**
     * Debt is taken from coins even if that leaves coins negative; action code 16 lets conditions
     * react to the payment.
     */
    final void payFines() {
        addCoins(-finesOwed);
        finesOwed = 0;
        unpaidNights = 0;
        actionType = 16;
    }

    /**
     * The first debt sets unpaidNights to 1. At 10000 or more the debt is rounded down to whole
     * thousands, so 12345 becomes 12000, while finesTotal keeps the raw delta.
     */
    final void addFines(int delta) {
        finesOwed += delta;
        finesTotal += delta;
        if (finesOwed > 0) {
            if (unpaidNights == 0) {
                unpaidNights = 1;
            }
        }
        if (finesOwed >= 10000) {
            finesOwed = finesOwed / 1000 * 1000;
        }
    }

    /**
     * Levels outside 0..3 are ignored and leave both fields as they were.
     */
    private void setTransportLevel(int level) {
        if (level < 0 || level >= 4) {
            return;
        }
        transportLevel = level;
        if (transportLevel == 0) {
            travelSpeed = 1;
            return;
        }
        if (transportLevel == 1) {
            travelSpeed = 4;
            return;
        }
        if (transportLevel == 2) {
            travelSpeed = 6;
            return;
        }
        if (transportLevel == 3) {
            travelSpeed = 12;
        }
    }

    final void setActionType(int type) {
        actionType = type;
    }

    final void setChoice(int i) {
        choice = i;
    }

    /**
     * Leaflet score is added straight to hype. Cost is rounded up: 12 leaflets x balance 5 x level
     * 2 = 120, and (120 + 99) / 100 = 2 coins.
     */
    final void applyLeafleting(int leafletScore, int leafletsThrown) {
        actionType = 3;
        amount = leafletScore;
        lastCost = leafletsThrown;
        addHype(leafletScore);
        int k;
        if ((k = getPowerLevel()) < 1) {
            k = 1;
        }
        addCoins(-((leafletsThrown * GameScreen.balanceValues[13] * k + 99) / 100));
    }

    /**
     * The add calls with 0 change no value, but addGigRating(0) still counts a zero-rated play for
     * each selected song, which lowers their averages.
     */
    final void clearAction() {
        amount = 0;
        addCoins(0);
        addWeight(0);
        addGigRating(0);
    }

    /**
     * Ends the day at 04:30 and applies the gig result. A venue's tier is placeTable[place][3] -
     * 6, and the same formula gives the label tier when an audition is being judged.
     */
    final void applyGig(int gigPay, int gigPercent, int gigRating, int powerGain) {
        actionType = 4;
        amount = gigPercent;
        lastGain = gigRating;
        addCoins(gigPay);
        addPower(powerGain);
        dayOver = true;
        hour = 4;
        minute = 30;
        actionDone = true;
        // When variant is in use (0 or more), a top-rated gig adds the venue tier to it.
        if (variant >= 0 && gigRating == 5) {
            variant += GameScreen.placeTable[location][3] - 7 + 1;
        }
        addGigRating(gigRating);
        int i1 = GameScreen.placeTable[location][3] - 7 + 1;
        if (gigRating == 5 && i1 == 5 && GameScreen.miniGameMode == 5) {
            perfectHit = true;
        }
        // The audition is judged once, only while it is pending and no result is stored yet.
        if (!auditionPending) {
            return;
        }
        if (dealSongs != 0) {
            return;
        }
        int k1 = GameScreen.placeTable[labelPlace][3] - 7 + 1;
        // Passes when venue tier + rating is at least twice the label tier. Venue tier 4, rating 4
        // and label tier 3 give 8 >= 6, so dealSongs = (4+3)>>1 = 3 and threshold2 = (4+3)>>1 = 3,
        // both capped at 3.
        if (i1 + gigRating >= k1 << 1) {
            dealSongs = i1 + k1 >> 1;
            threshold2 = gigRating + k1 >> 1;
            singlesRecorded = 0;
            if (dealSongs > k1) {
                dealSongs = k1;
            }
            if (threshold2 > k1) {
                threshold2 = k1;
            }
        }
        else if (i1 >= k1) {
            dealSongs = -2;
        }
        else {
            dealSongs = -1;
        }
    }

    /**
     * For each selected song it adds the rating to the sum, counts the play, and stores the
     * average rounded half up: sum 7 over 2 plays gives (7 + 1) / 2 = 4.
     */
    private void addGigRating(int rating) {
        int j = GameScreen.selectedSongCount;
        for (int k = 0; k < j; k++) {
            int l = GameScreen.selectedSongs[k];
            songStats[l][4] += rating;
            songStats[l][5]++;
            songStats[l][6] = (songStats[l][4] + (songStats[l][5] >> 1)) / songStats[l][5];
        }

    }

    final void setInterviewScore(int percent) {
        interviewScore = percent;
    }

    /**
     * Part codes 17..20 map to columns 7..10 and keep only a better rating; any other code updates
     * no column but still recomputes the combined rating.
     */
    final void applyRehearsal(int rating, int song, int partCode) {
        actionType = 1;
        amount = rating;
        lastGain = rating;
        switch (partCode) {
            case 17:
                if (rating > songStats[song][7]) {
                    songStats[song][7] = rating;
                }
                break;
            case 18:
                if (rating > songStats[song][8]) {
                    songStats[song][8] = rating;
                }
                break;
            case 19:
                if (rating > songStats[song][9]) {
                    songStats[song][9] = rating;
                }
                break;
            case 20:
                if (rating > songStats[song][10]) {
                    songStats[song][10] = rating;
                }
                break;
        }
        updateSongRating(song);
    }

    /**
     * Averages the per-part bests in columns 7 up to 6 + band size, at most four parts; band size
     * 2 with 60 and 40 gives 50. The result is the combined rating used by singles and the chart.
     */
    private void updateSongRating(int song) {
        int j = getBandSize();
        int k = j <= 0 ? -1 : songStats[song][7];
        int l = j <= 1 ? -1 : songStats[song][8];
        int i1 = j <= 2 ? -1 : songStats[song][9];
        int j1 = j <= 3 ? -1 : songStats[song][10];
        int count = 0;
        int k1 = 0;
        if (k != -1) {
            k1 = k;
            count++;
        }
        if (l != -1) {
            k1 += l;
            count++;
        }
        if (i1 != -1) {
            k1 += i1;
            count++;
        }
        if (j1 != -1) {
            k1 += j1;
            count++;
        }
        k1 /= count;
        songStats[song][1] = k1;
    }

    /**
     * Only interview kinds 3 and 4 have an effect; a score of 80 percent adds 1600 hype and
     * removes 800 weight. Other kinds only store the percent.
     */
    final void applyInterview(int i, int percent) {
        amount = percent;
        switch (i) {
            case 3: // '\003'
            case 4: // '\004'
                actionType = 5;
                i = percent * 100 / 5;
                addHype(i);
                addWeight(0 - i / 2);
                break;

            default:
                return;
        }
    }

    /**
     * Records the first selected song as a single under the current label, which must be set
     * (labelPlace 0 or more). It stores the release day, the current rating, the label tier and a
     * 10 percent share.
     */
    final void recordSingle() {
        actionType = 6;
        amount = 7;
        int i = GameScreen.selectedSongs[0];
        releasedSingles[i][0] = i;
        releasedSingles[i][1] = day;
        releasedSingles[i][2] = songStats[i][1];
        int j = GameScreen.placeTable[labelPlace][3];
        releasedSingles[i][3] = j - 6;
        releasedSingles[i][4] = 0;
        releasedSingles[i][5] = 10;
        songStats[i][3] = 0;
        singlesRecorded++;
        // When the required count is reached the deal and label are cleared, so the next single
        // needs a new audition.
        if (singlesRecorded == dealSongs) {
            dealSongs = 0;
            threshold2 = 0;
            singlesRecorded = 0;
            labelPlace = -1;
        }
    }

    /**
     * Only the value 0 does more than store the count: it resets transport and marks song slots
     * 1..4 inactive.
     */
    private void setOpenDistricts(int districts) {
        openDistricts = districts;
        if (openDistricts == 0) {
            setTransportLevel(0);
            songStats[1][0] = 0;
            songStats[2][0] = 0;
            songStats[3][0] = 0;
            songStats[4][0] = 0;
        }
    }

    /**
     * Carries minutes into hours and wraps past midnight once while setting dayOver; 23:50 + 30
     * becomes 00:20. After the day is over the time cannot go past 04:30.
     */
    final void advanceClock(int minutes) {
        minute += minutes;
        for (; minute >= 60; hour++) {
            minute -= 60;
        }

        if (hour >= 24) {
            hour -= 24;
            dayOver = true;
        }
        if (dayOver) {
            if (hour > 4 || hour == 4 && minute > 30) {
                hour = 4;
                minute = 30;
            }
        }
    }

    /**
     * Each morning with debt adds a quarter of it as interest (1000 becomes 1250) and counts
     * another unpaid night.
     */
    final void wakeUp() {
        needsSleep = false;
        wakePending = true;
        if (finesOwed > 0) {
            addFines(finesOwed >> 2);
            unpaidNights++;
        }
    }

    /**
     * Turns debt into jail days, rounded up per thousand (2500 gives 3 days), and runs one daily
     * update for each day. Afterwards half of any power lost is given back: 500 falling to 400
     * returns 50.
     */
    final void serveJailTime() {
        finesOwed = (finesOwed + 999) / 1000;
        int i = power;
        addWeight(finesOwed);
        jailDays += finesOwed;
        for (int j = 0; j < finesOwed; j++) {
            dailyUpdate();
            day++;
        }

        addPower(i - power >> 1);
        // The chart is rebuilt when total jail days reach 7, or when (day - jailDays) % 7 +
        // jailDays is above 7.
        if (jailDays >= 7 || (day - jailDays) % 7 + jailDays > 7) {
            rebuildChart();
        }
        finesOwed = 0;
        unpaidNights = 0;
    }

    /**
     * Adds today's stats to the weekly sums. On days divisible by 7 it pays singles, then scales
     * power and hype by random percentages from the balance table and re-clamps them, and counts
     * down positive cooldowns.
     */
    private void dailyUpdate() {
        powerSum += power;
        weightSum += weight;
        hypeSum += hypePoints;
        if (day % 7 == 0) {
            int i;
            // Weekly factor = (powerSum/700) x (weightSum/700) x (hypeSum/700) / 1000, at least 1.
            if ((i = powerSum / 700 * (weightSum / 700) * (hypeSum / 700) / 1000) < 1) {
                i = 1;
            }
            for (int j = 0; j < 5; j++) {
                int offer[];
                if ((offer = releasedSingles[j])[0] == -1) {
                    continue;
                }
                int k;
                if ((k = offer[2]) < 1) {
                    k = 1;
                }
                int l;
                if ((l = songStats[j][6]) < 1) {
                    l = 1;
                }
                // Sales = factor x tier x release rating x average rating x (100 + randomRange(0,
                // 5) - 3) / 100, with both ratings at least 1. Coins paid = sales x 5 x share /
                // 100, so 200 sales at a 10 percent share pay 100.
                int i1 = (i * offer[3] * k * l * (100 + GameScreen.randomRange(0, 5) - 3)) / 100;
                releasedSingles[j][4] = i1;
                addCoins((i1 * 5 * offer[5]) / 100);
            }

            powerSum = 0;
            weightSum = 0;
            hypeSum = 0;
        }
        power = power * GameScreen.randomRange(GameScreen.balanceValues[8], GameScreen.balanceValues[9] + 1) / 100;
        addPower(0);
        hypePoints = hypePoints * GameScreen.randomRange(GameScreen.balanceValues[10], GameScreen.balanceValues[11] + 1) / 100;
        addHype(0);
        for (int k1 = 0; k1 < GameScreen.eventCount; k1++) {
            if (eventCooldowns[k1] > 0) {
                eventCooldowns[k1]--;
            }
        }

        if (randomEventCooldown > 0) {
            randomEventCooldown--;
        }
    }

    /**
     * Power times hype over 20000; 1000 and 2000 give 100, and the caps give 5000, which fits in
     * an int.
     */
    final int getScore() {
        return power * hypePoints / 20000;
    }

    final void resetTips() {
        for (int i = 0; i < 16; i++) {
            tipCounts[i] = 0;
        }

    }

    /**
     * The counter goes up on every call, so a tip shows on its first three calls only.
     */
    final boolean shouldShowTip(int tip) {
        if (tipCounts[tip]++ < 3) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Called repeatedly by the game loop. It resumes a paused script, reports any waiting message
     * or stats request, handles waking, checks quest conditions, picks a new event, and finally
     * ends the day. It returns true when resultCode holds something to show, and false with code 0
     * otherwise.
     */
    final boolean advanceEvent() {
        fullScale = false;
        // A script paused for a message resumes only after getMessage has cleared hasMessage and
        // stats have been shown.
        if (!hasMessage && !statsRequested && scriptRunning) {
            runScript();
        }
        if (hasMessage) {
            if (hasNoBranch && messageIsQuestion) {
                resultCode = 4;
            }
            else {
                resultCode = 3;
            }
            return true;
        }
        if (statsRequested) {
            resultCode = 6;
            statsRequested = false;
            return true;
        }
        // The weekly check uses the day before it is increased, so day 7 triggers the summary when
        // day 8 begins. Coins and best rank are saved first so getMessage can report how much they
        // changed.
        if (wakePending) {
            minute = 0;
            if (this.day > 0) {
                int i = this.coins;
                this.dailyUpdate();
                if (this.day % 7 == 0) {
                    this.game.transitionPending = true;
                    this.game.coinsDelta = i;
                    this.previousBestRank = this.bestChartRank;
                    this.rebuildChart();
                }
                this.hour = 8;
            }
            else {
                this.hour = 12;
                this.game.angle = GameScreen.angleFromMinutes((this.hour - 8) * 60 + this.minute);
            }
            this.day++;
            this.wakePending = false;
            this.actionDone = true;
            this.actionType = 20;
            // Later mornings return right away with code 1, or code 7 with queued state 524 for a
            // week change; the first morning goes on to pick an event.
            if (day > 1) {
                if (game.transitionPending) {
                    game.transitionPending = false;
                    resultCode = 7;
                    game.queuedState = 524;
                }
                else {
                    resultCode = 1;
                }
                return true;
            }
        }
        // Each kind-4 condition part whose condition holds starts the first kind-5 part at or
        // after it.
        if (questEvent >= 0) {
            for (int j = 0; j < questPartCount; j++) {
                if (questParts[j][0] != 4) {
                    continue;
                }
                if (checkCondition(questParts[j], 1, questParts[j].length - 1)) {
                    for (int k = j; k < questPartCount; k++) {
                        if (questParts[k][0] == 5) {
                            loadScript(questEvent, questParts[k]);
                            break;
                        }
                    }

                }
            }

        }
        // New events are picked only when no script is running. Events on cooldown are skipped,
        // and so are quest events while a quest runs and random events while their cooldown lasts.
        if (!scriptRunning) {
            // number of randomly weighted candidates seen so far
            int l = 0;
            int j1 = 0;
            int k1 = -1;
            for (int l1 = 0; l1 < GameScreen.eventCount; l1++) {
                if (eventCooldowns[l1] != 0) {
                    continue;
                }
                short entry[];
                short header;
                int i2 = (header = (entry = GameScreen.eventRecords[l1])[0]) >> 8;
                int j2;
                if ((j2 = header & 0xff) > 0 && questEvent >= 0 || i2 > 0 && randomEventCooldown > 0) {
                    continue;
                }
                // The first part of a record (length at [2], kind at [3]) must be kind 1, and its
                // condition runs from [4]. The first eligible non-random event wins at once.
                // Random candidates are sampled: each replaces the current pick when
                // randomRange(0, l + 1) returns 0.
                if (entry[3] == 1 && checkCondition(entry, 4, entry[2] - 1)) {
                    if (i2 != 0) {
                        if (GameScreen.randomRange(0, l + 1) == 0) {
                            k1 = l1;
                            j1 = j2;
                        }
                        l++;
                    }
                    else {
                        k1 = l1;
                        j1 = j2;
                        break;
                    }
                }
            }

            // A non-zero low header byte starts a quest. Otherwise the record's first kind-2 part
            // is copied out of the layout [header, part count, then length and data for each part]
            // and run as a one-off script.
            if (k1 >= 0) {
                if (j1 > 0) {
                    startQuest(k1);
                }
                else {
                    short entry[] = GameScreen.eventRecords[k1];
                    int pos = 2;
                    short partCount = entry[1];
                    short part[] = null;
                    for (int k2 = 0; k2 < partCount; k2++) {
                        short partLength = entry[pos++];
                        if (entry[pos] == 2) {
                            part = new short[partLength];
                            System.arraycopy(entry, pos, part, 0, partLength);
                            break;
                        }
                        pos += partLength;
                    }

                    if (part != null) {
                        loadScript(k1, part);
                    }
                }
            }
        }
        // Checked again because the scripts started above may have posted a message or a stats
        // request.
        if (hasMessage) {
            if (hasNoBranch && messageIsQuestion) {
                resultCode = 4;
            }
            else {
                resultCode = 3;
            }
            return true;
        }
        if (statsRequested) {
            resultCode = 6;
            statsRequested = false;
            return true;
        }
        // The day ends only after no further output is waiting; a perfect gig that day finishes
        // the game.
        if (dayOver) {
            dayOver = false;
            awakened = false;
            needsSleep = true;
            if (perfectHit) {
                finished = true;
            }
        }
        resultCode = 0;
        return false;
    }

    final void setBattleWon(int place) {
        battlesWon |= 1 << place;

    }

    /**
     * Counts the set bits for places 0..31.
     */
    final int countBattlesWon() {
        int i = 0;
        for (int j = 0; j < 32; j++) {
            if (hasWonBattle(j)) {
                i++;
            }
        }

        return i;
    }

    final boolean hasWonBattle(int place) {
        if ((battlesWon & 1 << place) != 0) {
            return true;
        }
        else {
            return false;
        }
    }

    final void blockLabel(int place) {
        blockedLabels |= 1 << place;
        Integer.toHexString(blockedLabels);
        Integer.toHexString(1 << place);
    }

    final boolean isLabelBlocked(int place) {
        Integer.toHexString(blockedLabels);
        Integer.toHexString(1 << place);
        if ((blockedLabels & 1 << place) != 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Builds the text for the current resultCode. Codes 3 and 4 take the waiting message and clear
     * hasMessage so the script can resume; code 4 also clears the question flags. Codes 0 and 6
     * give an empty string and 5 gives null.
     */
    final String getMessage() {
        switch (resultCode) {
            case 1: // '\001'
                return (new StringBuffer()).append(GameCanvas2.getWord(429)).append(formatClock()).toString();

            case 2: // '\002'
                return (new StringBuffer()).append(GameCanvas2.getWord(430)).append(day).toString();

            case 3: // '\003'
                break;

            case 4: // '\004'
                hasNoBranch = false;
                messageIsQuestion = false;
                break;

            case 5: // '\005'
                return null;

            // The weekly summary adds a rank line only if the best rank changed and a coin line
            // only if coins changed, the change being measured from the coins stored at wake-up.
            case 7: // '\007'
                String s = GameCanvas2.getWord(431);
                if (previousBestRank != bestChartRank) {
                    s = (new StringBuffer()).append(s).append("\n").append(GameCanvas2.getWord(433)).append(bestChartRank).toString();
                }
                if (game.coinsDelta != coins) {
                    s = (new StringBuffer()).append(s).append("\n").append(GameCanvas2.getWord(432)).append(game.formatCurrency(coins - game.coinsDelta, 0)).toString();
                }
                return s;

            default:
                return "";
        }
        hasMessage = false;
        return messageText;
    }

    /**
     * Loads the record's parts and sets a one-day random-event pause. Each kind-2 part is loaded
     * and run in turn, and a later one replaces any script an earlier one left paused; a kind-3
     * part enables the no answer.
     */
    private void startQuest(int event) {
        questEvent = event;
        hasNoBranch = false;
        hasMessage = false;
        messageIsQuestion = false;
        statsRequested = false;
        randomEventCooldown = 1;
        loadQuestParts(GameScreen.eventRecords[event]);
        for (int j = 0; j < questPartCount; j++) {
            short kind;
            if ((kind = questParts[j][0]) == 2) {
                loadScript(event, questParts[j]);
            }
            else if (kind == 3) {
                hasNoBranch = true;
                noBranchEvent = event;
            }
        }

    }

    /**
     * Runs the quest's kind-3 scripts after a question is answered no.
     */
    final void answerNo() {
        hasMessage = false;
        messageIsQuestion = false;
        hasNoBranch = false;
        for (int i = 0; i < questPartCount; i++) {
            if (questParts[i][0] == 3) {
                loadScript(noBranchEvent, questParts[i]);
            }
        }

    }

    /**
     * All clauses must hold. Opcodes: 6 compares a variable with an expression, 7 tests an item
     * (206 held, 207 not held), 9 tests the last action, 12 tests location, 13 tests choice, and
     * 14 assigns script values. Unknown opcodes are skipped one short at a time.
     */
    private boolean checkCondition(short data[], int start, int count) {
        int k = start;
        while (k < start + count) {
            switch (data[k++]) {
                case 6: // '\006'
                {
                    int i1 = getVariable(data[k++]);
                    short op = data[k++];
                    short length = data[k++];
                    int k1 = evalExpression(data, k, length);
                    k += length;
                    if (!compare(i1, op, k1)) {
                        return false;
                    }
                    break;
                }

                case 7: // '\007'
                {
                    short j1 = data[k++];
                    short index = data[k++];
                    short state = items[index];
                    switch (j1) {
                        case 206: // '\316'
                            if (state != 1) {
                                return false;
                            }
                            break;

                        case 207: // '\317'
                            if (state == 1) {
                                return false;
                            }
                            break;
                    }
                    break;
                }

                // An action code must match actionType as code - 209, so 213 matches a gig (4).
                // Codes up to 218 also carry a comparison of amount with an expression.
                case 9: // '\t'
                {
                    short k1 = data[k++];
                    short l = 0;
                    int i2 = 0;
                    if (k1 <= 218) {
                        l = data[k++];
                        short length = data[k++];
                        i2 = evalExpression(data, k, length);
                        k += length;
                    }
                    if (actionType != k1 - 209) {
                        return false;
                    }
                    if (k1 <= 218 && !compare(amount, l, i2)) {
                        return false;
                    }
                    break;
                }

                // A list of place indexes; the entry 16500 stands for the current target, so "at
                // the picked place" can be tested.
                case 12: // '\f'
                {
                    int j2 = data[k++];
                    boolean flag = false;
                    for (int l2 = 0; l2 < j2; l2++) {
                        int i3;
                        if ((i3 = data[k++]) != 16500) {
                            if (location == i3) {
                                flag = true;
                            }
                            continue;
                        }
                        if (location == target) {
                            flag = true;
                        }
                    }

                    if (!flag) {
                        return false;
                    }
                    break;
                }

                case 13: // '\r'
                    int k2 = data[k++] + 1 - 210;
                    if (choice != k2) {
                        return false;
                    }
                    break;

                // Assigns values while a condition is being tested, so these side effects happen
                // even if a later clause fails.
                case 14: // '\016'
                    int l1 = data[k++];
                    int j3 = data[k++];
                    if (l1 == 116) {
                        target = data[k + GameScreen.randomRange(0, j3)];
                        k += j3;
                    }
                    else {
                        int j4 = evalExpression(data, k, j3);
                        k += j3;
                        switch (l1) {
                            case 117: // 'u'
                                valueS = j4;
                                break;

                            case 118: // 'v'
                                valueT = j4;
                                break;

                            case 119: // 'w'
                                minChance = j4;
                                break;

                            case 120: // 'x'
                                maxChance = j4;
                                break;
                        }
                    }
                    break;
            }
        }

        return true;
    }

    /**
     * Operators 170..175 are >, <, ==, !=, >= and <=; any other operator fails the test.
     */
    private static boolean compare(int left, int op, int right) {
        switch (op) {
            case 170: // '\252'
                if (left > right) {
                    return true;
                }
                else {
                    return false;
                }

            case 171: // '\253'
                if (left < right) {
                    return true;
                }
                else {
                    return false;
                }

            case 172: // '\254'
                if (left == right) {
                    return true;
                }
                else {
                    return false;
                }

            case 173: // '\255'
                if (left != right) {
                    return true;
                }

                else {
                    return false;
                }

            case 174: // '\256'
                if (left >= right) {
                    return true;
                }

                else {
                    return false;
                }

            case 175: // '\257'
                if (left <= right) {
                    return true;
                }
                else {
                    return false;
                }
        }
        return false;
    }

    /**
     * Position 1 skips the part's kind code. The script runs at once and may pause on a message.
     */
    private void loadScript(int event, short data[]) {
        scriptEvent = event;
        script = data;
        scriptPos = 1;
        scriptRunning = true;
        runScript();
    }

    /**
     * Runs script opcodes until the end or until a message or stats request pauses it, leaving
     * scriptPos for the next call. When a script finishes, the script is cleared and any queued
     * follow-up quest starts.
     */
    private void runScript() {
        if (script == null) {
            return;
        }
        short nextEvent = -1;
        int i = script.length;
        while (scriptPos < i) {
            switch (script[scriptPos++]) {
                case 6: // '\006'
                {
                    short variable = script[scriptPos++];
                    int j = getVariable(variable);
                    short op = script[scriptPos++];
                    short length = script[scriptPos++];
                    int l = evalExpression(script, scriptPos, length);
                    scriptPos += length;
                    // 180 adds, 181 subtracts and 182 sets; any other operator keeps the value
                    // read.
                    switch (op) {
                        case 180: // '´'
                            j += l;
                            break;

                        case 181: // 'µ'
                            j -= l;
                            break;

                        case 182: // '¶'
                            j = l;
                            break;
                    }
                    int i1 = j;
                    // Weight, hype and power are converted back from the scaled value by the same
                    // divisor getVariable uses. With fullScale false and hype 2550, "hype += 5"
                    // reads 25, writes 30 x 100, and so applies +450.
                    int i2 = fullScale ? 10 : 100;
                    switch (variable) {
                        case 100: // 'd'
                            i1 -= this.coins;
                            this.addCoins(i1);
                            this.game.coinsDelta = i1;
                            break;

                        // The display deltas are in shown units, measured before and after
                        // clamping.
                        case 101: // 'e'
                            this.game.weightDelta = this.weight / 10;
                            this.addWeight(i1 * i2 - this.weight);
                            this.game.weightDelta = this.weight / 10 - this.game.weightDelta;
                            break;

                        case 102: // 'f'
                            this.game.hypeDelta = this.hypePoints / 10;
                            this.addHype(i1 * i2 - this.hypePoints);
                            this.game.hypeDelta = this.hypePoints / 10 - this.game.hypeDelta;
                            break;

                        case 103: // 'g'
                            this.game.powerDelta = this.power / 10;
                            this.addPower(i1 * i2 - this.power);
                            this.game.powerDelta = this.power / 10 - this.game.powerDelta;
                            break;

                        case 104: // 'h'
                            this.setOpenDistricts(i1);
                            GameScreen.setMapMode(i1);
                            this.game.animState[0] = 9;
                            this.game.queuedState = 1087;
                            break;

                        case 105: // 'i'
                            this.day = i1;
                            break;

                        case 106: // 'j'
                            this.hour = i1;
                            break;

                        case 107: // 'k'
                            this.setTransportLevel(i1);
                            break;

                        case 109: // 'm'
                            this.addFines(i1 - this.finesOwed);
                            break;

                        case 110: // 'n'
                            this.variant = i1;
                            break;

                        case 111: // 'o'
                            this.amount = i1;
                            break;

                        case 121: // 'y'
                            this.jailDays = i1;
                            break;

                        case 122: // 'z'
                            this.playerCharacter = i1 & 1;
                            break;

                        case 123: // '{'
                            this.bestChartRank = i1;
                            break;

                        // Marks the first k2 slots active. If the band grew, the cursor moves to
                        // the newest member, with 4 wrapped to 0 to stay inside nextCursor's
                        // range, and the ratings of the active slots are recomputed.
                        case 150: // '\226'
                            int k2 = i1;

                            int i3 = this.getBandSize();
                            for (int k3 = 0; k3 < this.songStats.length; k3++) {
                                this.songStats[k3][0] = k3 < k2 ? 1 : 0;
                            }

                            if (this.getBandSize() > i3) {
                                this.cursor = this.getBandSize() - 1;
                                if (this.cursor == 4) {
                                    this.cursor = 0;
                                }
                            }
                            for (int k4 = 0; k4 < k2; k4++) {
                                this.updateSongRating(k4);
                            }

                            break;

                        // Read-only or derived ids are ignored when written.
                        case 112: // 'p'
                        case 113: // 'q'
                        case 114: // 'r'
                        case 115: // 's'
                        case 116: // 't'
                        case 119: // 'w'
                        case 120: // 'x'
                        case 124: // '|'
                        case 125: // '}'
                        case 126: // '~'
                        case 127: // '\177'
                        case 128: // '\200'
                        case 129: // '\201'
                            break;

                        // Any other id writes storyValues, so only 130..139 stay inside the array.
                        default:
                            this.storyValues[variable - 130] = i1;
                            break;
                    }
                    break;
                }

                // 180 gives an item and sets the message icon depending on whether the index is 9
                // or less; 181 takes it only if it is currently held.
                case 7: // '\007'
                {
                    short op = script[scriptPos++];
                    short k1 = script[scriptPos++];
                    switch (op) {
                        case 180: // '´'
                            items[k1] = 1;
                            if (k1 <= 9) {
                                GameScreen.messageIcon = 26;
                            }
                            else {
                                GameScreen.messageIcon = 4;
                            }
                            break;

                        case 181: // 'µ'
                            if (items[k1] == 1) {
                                items[k1] = 0;
                            }
                            break;
                    }
                    break;
                }

                case 8: // '\b'
                    switch (script[scriptPos++]) {
                        case 208: // '\320'
                            hasWarning = true;
                            break;

                        case 212: // '\324'
                            leafletsUnlocked = true;
                            break;
                    }
                    break;

                // Ends an event. A quest's own script tears down the quest, marks it finished (-1)
                // and sets a random-event pause from the balance table; any other script marks its
                // event finished. 201 then replaces that with a cooldown of l1 days, and 202
                // queues l1 as the next quest.
                case 10: // '\n'
                {
                    short action = script[scriptPos++];
                    short l1 = script[scriptPos++];
                    if (scriptEvent >= 0) {
                        if (questEvent == scriptEvent) {
                            if (this.questEvent >= 0) {
                                for (int j2 = 0; j2 < this.questPartCount; j2++) {
                                    this.questParts[j2] = null;
                                }

                                this.questParts = null;
                                this.questPartCount = 0;
                                this.eventCooldowns[this.questEvent] = -1;
                                this.questEvent = -1;
                                this.hasMessage = false;
                                this.statsRequested = false;
                                this.messageText = null;
                                this.statusText = null;
                                this.detailText = null;
                                this.target = -1;
                                this.randomEventCooldown = GameScreen.randomRange(GameScreen.balanceValues[2], GameScreen.balanceValues[3] + 1);
                            }
                        }
                        else {
                            eventCooldowns[scriptEvent] = -1;
                        }
                        switch (action) {
                            case 201: // 'É'
                                eventCooldowns[scriptEvent] = l1;
                                break;

                            case 202: // 'Ê'
                                nextEvent = l1;
                                break;
                        }
                    }
                    break;
                }

                // Shows or stores text. For kind 193 the value holds an icon index in bits 10 and
                // up and a text index in the low 10 bits, so 0x0C05 means icon 3 and text 5. Kind
                // 196 only requests the stats screen and has no text.
                case 11: // '\013'
                {
                    int k = 0;
                    short kind = script[scriptPos++];
                    int i3 = script[scriptPos++];
                    if (kind == 193) {
                        k = i3 >> 10;
                        i3 &= 0x3ff;
                    }
                    String s = "";
                    if (kind != 196) {
                        String s1 = GameCanvas2.getWord(i3 + 495);
                        s = replacePlaceholder(s1, 1, formatTenths(this.power));
                        s = replacePlaceholder(s, 2, formatTenths(this.hypePoints));
                        s = replacePlaceholder(s, 3, formatTenths(this.weight));
                        s = replacePlaceholder(s, 4, this.game.formatCurrency(this.coins, 0));
                        i3 = 1;
                        // %6 is one plus the number of items held among indexes 0..8, and %5 is
                        // the number held among 10..21.
                        for (int l3 = 0; l3 < 9; l3++) {
                            if (this.items[l3] == 1) {
                                i3++;
                            }
                        }

                        int i4 = 0;
                        for (int i5 = 10; i5 < 22; i5++) {
                            if (this.items[i5] == 1) {
                                i4++;
                            }
                        }

                        s = replacePlaceholder(s, 5, (new StringBuffer()).append("").append(i4).toString());
                        s = replacePlaceholder(s, 6, (new StringBuffer()).append("").append(i3).toString());
                        s = replacePlaceholder(s, 7, this.bestChartRank < 101 ? (new StringBuffer()).append("").append(this.bestChartRank).toString() : "N/A");
                        s = replacePlaceholder(s, 8, (new StringBuffer()).append("").append(this.day).toString());
                        int j4;
                        String s2;
                        // Expands ^ codes: ^S prints valueT, ^T prints valueS, ^L the target's
                        // place name and ^D its district number. The code letter is always
                        // removed, and an unknown letter inserts nothing.
                        for (; (j4 = s.indexOf('^')) >= 0; s = s2) {
                            s2 = s.substring(0, j4++);
                            switch (s.charAt(j4++)) {
                                case 83: // 'S'
                                    s2 = (new StringBuffer()).append(s2).append(this.valueT).toString();
                                    break;

                                case 84: // 'T'
                                    s2 = (new StringBuffer()).append(s2).append(this.valueS).toString();
                                    break;

                                case 76: // 'L'
                                    int k5 = GameScreen.placeTable[this.target][1];
                                    s2 = (new StringBuffer()).append(s2).append(GameCanvas2.getWord(k5)).toString();
                                    break;

                                case 68: // 'D'
                                    int j5 = GameScreen.districtNumber(this.target);
                                    s2 = (new StringBuffer()).append(s2).append(GameCanvas2.getWord(335)).append(j5).toString();
                                    break;
                            }
                            if (j4 < s.length()) {
                                s2 = (new StringBuffer()).append(s2).append(s.substring(j4)).toString();
                            }
                        }

                    }
                    // 191, 192 and 193 post a message (192 as a question) and pause the script;
                    // 196 pauses for stats; 190 and 195 store status or detail text and carry on.
                    switch (kind) {
                        case 191: // '¿'
                        case 192: // 'À'
                        case 193: // 'Á'
                            if (kind == 192) {
                                messageIsQuestion = true;
                            }
                            hasMessage = true;
                            messageText = s;

                            if (kind == 193) {
                                GameScreen.messageIcon = GameScreen.messageIconIds[k];
                            }

                            return;

                        case 196: // 'Ä'
                            statsRequested = true;
                            return;

                        case 190: // '¾'
                            statusText = s;
                            break;

                        case 195: // 'Ã'
                            detailText = s;
                            break;
                    }
                    break;
                }

                case 14: // '\016'
                {
                    short key = script[scriptPos++];
                    int i2 = script[scriptPos++];
                    if (key == 116) {
                        int k1 = GameScreen.randomRange(0, i2);
                        target = script[scriptPos + k1];
                        scriptPos += i2;
                    }
                    else {
                        int j1 = evalExpression(script, scriptPos, i2);
                        scriptPos += i2;
                        switch (key) {
                            case 117: // 'u'
                                valueS = j1;
                                break;

                            case 118: // 'v'
                                valueT = j1;
                                break;

                            case 119: // 'w'
                                minChance = j1;
                                break;

                            case 120: // 'x'
                                maxChance = j1;
                                break;
                        }
                    }
                    break;
                }
            }
        }

        scriptRunning = false;
        script = null;
        if (nextEvent >= 0) {
            startQuest(nextEvent);
        }
    }

    /**
     * Evaluates strictly left to right with no precedence, operands and operators taking turns and
     * starting with an implicit add, so "2 + 3 * 4" gives 20. Operators 185..188 are + - * /.
     */
    private int evalExpression(short data[], int start, int count) {
        int k = 0;
        int l = 185;
        int i1 = 0;
        int j1 = 0;
        for (int k1 = 0; k1 < count; k1++) {
            if (i1 != 0) {
                l = data[k1 + start];
            }
            else {
                short token = data[k1 + start];
                int value = token & 0x3fff;
                // The top two bits tag the operand. 01 is a variable taken as its absolute value.
                // 10 is a 14-bit signed literal (0x3FFB gives -5). 11 joins the next short into a
                // 30-bit signed literal. A 00 tag reuses the previous operand.
                switch (token & 0xc000) {
                    case 16384:
                        j1 = Math.abs(getVariable(value));
                        break;

                    case 32768:
                        j1 = value;
                        if ((value & 0x2000) != 0) {
                            j1 |= 0xffffe000;
                        }
                        break;

                    case 49152:
                        // Skips the low half here; the turn switch below still happens once, so
                        // the next token is read as an operator.
                        j1 = (value << 16) + (data[start + k1 + 1] & 0xffff);
                        k1++;
                        if ((j1 & 0x20000000) != 0) {
                            j1 |= 0xe0000000;
                        }
                        break;
                }
                switch (l) {
                    case 185: // '¹'
                        k += j1;
                        break;

                    case 186: // 'º'
                        k -= j1;
                        break;

                    case 187: // '»'
                        k *= j1;
                        break;

                    case 188: // '¼'
                        k /= j1;
                        break;
                }
            }
            // operands and operators alternate
            i1 = i1 == 0 ? 1 : 0;
        }

        return k;
    }

    /**
     * Reads a script variable. Weight, hype and power are divided by 10 before the first
     * advanceEvent and by 100 after it. Variable 115 rolls between minChance and maxChance, and
     * ids not listed read storyValues[id - 130].
     */
    private int getVariable(int variable) {
        int j = fullScale ? 10 : 100;
        int k = 1;
        int l;
        switch (variable) {
            case 100: // 'd'
                l = coins;
                break;

            case 103: // 'g'
                l = power;
                k = j;
                break;

            case 102: // 'f'
                l = hypePoints;
                k = j;
                break;

            case 101: // 'e'
                l = weight;
                k = j;
                break;

            case 150: // '\226'
                l = getBandSize();
                break;

            case 104: // 'h'
                l = openDistricts;
                break;

            case 105: // 'i'
                l = day;
                break;

            case 106: // 'j'
                l = hour;
                break;

            case 109: // 'm'
                l = finesOwed;
                break;

            case 107: // 'k'
                l = transportLevel;
                break;

            case 121: // 'y'
                l = jailDays;
                break;

            case 110: // 'n'
                l = variant;
                break;

            case 111: // 'o'
                l = amount;
                break;

            case 122: // 'z'
                l = playerCharacter;
                break;

            case 123: // '{'
                l = bestChartRank;
                break;

            case 112: // 'p'
                l = lastGain;
                break;

            case 113: // 'q'
                l = lastCost;
                break;

            case 114: // 'r'
                l = lastBonus;
                break;

            case 115: // 's'
                l = fullScale ? GameScreen.randomRange(0, 0) : GameScreen.randomRange(minChance, maxChance);
                break;

            case 116: // 't'
                l = fullScale ? 0 : target;
                break;

            case 117: // 'u'
                l = fullScale ? 0 : valueS;
                break;

            case 118: // 'v'
                l = fullScale ? 0 : valueT;
                break;

            case 119: // 'w'
                l = fullScale ? 0 : minChance;
                break;

            case 120: // 'x'
                l = fullScale ? 0 : maxChance;
                break;

            case 124: // '|'
                l = 0;
                break;

            default:
                l = storyValues[variable - 130];
                break;
        }

        if (k != 1) {
            l /= k;
        }
        return l;
    }

    /**
     * Counts song slots whose column 0 is positive; this is what scripts see as variable 150.
     */
    final int getBandSize() {
        int i = 0;
        for (int j = 0; j < songStats.length; j++) {
            if (songStats[j][0] > 0) {
                i++;
            }
        }

        return i;
    }

    /**
     * Wraps within the band, capped at four members: band size 3 cycles 0, 1, 2, 0, and band size
     * 5 stops at 3.
     */
    final void nextCursor() {
        cursor++;
        if (cursor > Math.min(getBandSize() - 1, 3)) {
            cursor = 0;
        }
    }

    /**
     * Replaces only the first "%number" found; text without it is returned unchanged.
     */
    public static String replacePlaceholder(String s, int number, String replacement) {
        String s2 = (new StringBuffer()).append("%").append(number).toString();
        int j;
        if ((j = s.indexOf(s2)) == -1) {
            return s;
        }
        String s3 = s.substring(0, j);
        String s4 = s.substring(j + s2.length());
        return (new StringBuffer()).append(s3).append(replacement).append(s4).toString();
    }

    /**
     * Splits a record laid out as [header, part count, then for each part its length and data]
     * into separate arrays, each starting with its kind code.
     */
    final void loadQuestParts(short data[]) {
        int i = 1;
        short parts[][] = new short[data[i++]][];
        for (int k = 0; k < parts.length; k++) {
            short length;
            parts[k] = new short[length = data[i++]];
            System.arraycopy(data, i, parts[k], 0, length);
            i += length;
        }

        questParts = parts;
        questPartCount = questParts.length;
    }


    /**
     * Set to -1 by initialize and read and written by scripts as variable 110; gigs rated 5 add
     * the venue tier to it only while it is 0 or more.
     */
    private int variant;
    /**
     * Best rank just before the weekly rebuild, compared in getMessage to decide whether to report
     * a new rank.
     */
    private int  previousBestRank;
}
