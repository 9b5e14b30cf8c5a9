/*
 * Builds the straight segments and text labels that draw an axis with tick-mark grid lines,
 * numeric tick labels and an optional title, writing them into the point, series and color arrays
 * of its base class. The live range sits in pt, with the lower end at index 0 and the upper at
 * index 1. Tick positions come either from fixed unit steps (fillUnitTicks) or from equal
 * subdivision (fillLinearTicks) and are staged in majorTickValues and minorTickValues.
 * buildGridLines counts the segments first, allocates two points per segment, then fills them in a
 * fixed order. notifyChanged rebuilds when this object or one of its four tick controls reports a
 * change, after adjusting the controls' ranges.
 */
import java.awt.Color;
import java.text.NumberFormat;

public final class AxisGrid extends PlotBase {

    public boolean useUnitMode;
    public boolean showMajorGrid;
    public boolean showMinorGrid;
    public boolean showPrimaryLines;
    public boolean showSecondaryLines;
    public boolean showMajorLabels;
    public boolean showTitle;
    public String title;
    public int titleAnchor;
    /**
     * Two-element vector holding the live range; buildGridLines, getMinRange and getMaxRange read
     * it, and reset seeds it from minRange and maxRange.
     */
    public Vector3 pt;
    public Vector3 origin = new Vector3(3);
    public Vector3 primaryVector = new Vector3(3);
    public Vector3 secondaryVector = new Vector3(3);
    /**
     * Normalized by setOffset; each tick value is measured along this direction from the base
     * point of its segment.
     */
    public Vector3 offset = new Vector3(3);
    /**
     * Normalized direction along which primary grid lines extend.
     */
    public Vector3 minorOffset = new Vector3(3);
    /**
     * Set only in the two-vector constructor as the cross product of offset and minorOffset;
     * secondary grid lines extend along it, and setOffset or setMinorOffset do not recompute it.
     */
    public Vector3 lineOffset = new Vector3(3);
    /**
     * Indices 0 and 1 bound primary lines and 2 and 3 bound secondary lines. secondaryExtents
     * sizes lines at minor ticks and primaryExtents lines at major ticks, so with reset defaults
     * major lines run 0 to 0.5 and minor ones 0 to 0.25.
     */
    public double[] secondaryExtents = new double[4];
    public double[] primaryExtents = new double[4];
    public Color majorColor;
    public Color minorColor;
    public TickCount majorHashing;
    public TickCount minorHashing;
    public TickUnit majorUnits;
    public TickUnit minorUnits;
    /**
     * Only defaults copied into pt by reset; buildGridLines shadows them with locals read from pt.
     */
    public double minRange = -10.0;
    public double maxRange = 10.0;
    public double majorUnitDefault = 5.0;
    public double minorUnitDefault = 2.5;
    public int majorHashDefault = 5;
    public int minorHashDefault = 2;
    public double primaryExtentDefault = 0.5;
    public double secondaryExtentDefault = 0.25;
    public boolean defaultShowPrimary = true;
    public boolean defaultShowSecondary = false;
    public Color defaultMajorColor = new Color(0, 0, 255);
    public Color defaultMinorColor = new Color(113, 113, 255);
    /**
     * Sized 1000 by the constructor; both fill methods stop at the array length, so ticks beyond
     * that are dropped.
     */
    public double[] majorTickValues;
    public double[] minorTickValues;

    public void buildGridLines() {
        double minRange = this.pt.get(0);
        double maxRange = this.pt.get(1);
        // Returns before clearing or reallocating, so an empty or inverted range leaves the
        // previous geometry as it was.
        if (minRange >= maxRange) {
            return;
        }
        // fillUnitTicks drops a tick lying on either bound whatever these flags say, so passing
        // true here does not add ticks at the range ends.
        boolean minIncluded = true;
        boolean maxIncluded = true;
        int majorTickCount = 0;
        int minorTickCount = 0;
        int totalLineCount;

        if (this.useUnitMode) {
            double majorUnit = this.majorUnits.getValue();
            double minorUnit = this.minorUnits.getValue();
            // Example with range -10 to 10, major unit 5 and minor unit 2.5: majors are -5, 0, 5
            // and minors are appended as -7.5, 7.5, -2.5, 2.5. Since bounds are excluded, no minor
            // tick lands on a major one.
            if (this.showMajorGrid) {
                majorTickCount = fillUnitTicks(majorTickCount, this.majorTickValues, majorUnit, minRange, minIncluded, maxRange, maxIncluded);
                if (this.showMinorGrid) {
                    // With no major tick, as for range 1 to 4 with major unit 5, the else branch
                    // spreads minor ticks over the whole range.
                    if (majorTickCount != 0) {
                        // minor ticks before the first and after the last major tick, then between major ticks
                        minorTickCount = fillUnitTicks(minorTickCount, this.minorTickValues, minorUnit, minRange, false, this.majorTickValues[0], false);
                        minorTickCount = fillUnitTicks(minorTickCount, this.minorTickValues, minorUnit, this.majorTickValues[majorTickCount - 1], false, maxRange, false);

                        for (int index = 1; index < majorTickCount; ++index) {
                            minorTickCount = fillUnitTicks(minorTickCount, this.minorTickValues, minorUnit, this.majorTickValues[index - 1], false, this.majorTickValues[index], false);
                        }
                    } else {
                        minorTickCount = fillUnitTicks(minorTickCount, this.minorTickValues, minorUnit, minRange, true, maxRange, true);
                    }
                }
            } else if (this.showMinorGrid) {
                minorTickCount = fillUnitTicks(minorTickCount, this.minorTickValues, minorUnit, minRange, true, maxRange, true);
            }

        } else {
            // Linear mode ignores showMajorGrid and includes both ends: range -10 to 10 with 5
            // hashes gives segments of 20/6 and 7 ticks from -10 to 10, the 1e-7 slack letting the
            // last one in despite rounding.
            majorTickCount = this.fillLinearTicks(majorTickCount, this.majorTickValues, this.majorHashing.value, minRange, true, maxRange, true);
            if (this.showMinorGrid) {
                int minorHashes = this.minorHashing.value;

                // Each gap between neighboring majors gets minorHashes interior ticks, so 7 majors
                // with 2 minor hashes yield 6 gaps and 12 minor ticks.
                for (int index = 1; index < majorTickCount; ++index) {
                    minorTickCount = this.fillLinearTicks(minorTickCount, this.minorTickValues, minorHashes, this.majorTickValues[index - 1], false, this.majorTickValues[index], false);
                }
            }
        }

        // One series for the axis line. The additions below must follow the same conditions as the
        // writing code further down, since that code fills series by a running index.
        totalLineCount = 1;
        if (this.showPrimaryLines) {
            totalLineCount += majorTickCount + minorTickCount;
        }

        if (this.showSecondaryLines) {
            totalLineCount += majorTickCount + minorTickCount;
        }

        if (this.showMajorLabels) {
            totalLineCount += majorTickCount;
        }

        if (this.showTitle) {
            ++totalLineCount;
        }

        // Every element, the labels and the title included, is a two-point segment.
        int totalPointCount = 2 * totalLineCount;
        // Clears labels across the whole current capacity, so a point or series that carried a
        // tick label or the title in an earlier build carries none unless set again below.
        this.clearLabels();
        super.allocatePoints(totalPointCount);
        super.allocateSeries(totalLineCount);
        Vector3[] pointList = this.points;
        Series[] seriesList = this.series;
        Color[] colorList = this.colors;
        // Default-locale format with at most one fraction digit, so 2.5 prints as 2.5 and 20/6 as
        // 3.3.
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(1);
        Vector3 offsetVector = this.offset;
        int pointIndex = 0;
        int seriesIndex = 0;
        // the axis line itself
        seriesList[seriesIndex].setPoints(pointIndex, pointIndex + 1);
        colorList[seriesIndex++] = this.majorColor;
        pointList[pointIndex++].setAddScaled(this.origin, minRange, offsetVector);
        pointList[pointIndex++].setAddScaled(this.origin, maxRange, offsetVector);
        if (this.showMajorLabels) {
            // Each label is a zero-length segment: both points sit at the tick position and the
            // text is attached to the first point.
            for (int tickIndex = 0; tickIndex < majorTickCount; ++tickIndex) {
                seriesList[seriesIndex].setPoints(pointIndex, pointIndex + 1);
                colorList[seriesIndex++] = this.majorColor;
                if (this.showMajorLabels) {
                    pointList[pointIndex].label = formatter.format(this.majorTickValues[tickIndex]);
                }

                pointList[pointIndex++].setAddScaled(this.origin, this.majorTickValues[tickIndex], offsetVector);
                pointList[pointIndex++].setAddScaled(this.origin, this.majorTickValues[tickIndex], offsetVector);
            }
        }

        // Reused templates; each tick's segment is the template shifted by the tick value along
        // offset.
        Vector3 lineStart = new Vector3(this.dimension);
        Vector3 lineEnd = new Vector3(this.dimension);
        Vector3 tempVector;
        if (this.showSecondaryLines) {
            // Secondary lines start from origin plus secondaryVector and extend along lineOffset,
            // major ones over primaryExtents[2..3] and minor ones over secondaryExtents[2..3].
            tempVector = Vector3.sum(this.origin, this.secondaryVector);
            lineStart.setAddScaled(tempVector, this.primaryExtents[2], this.lineOffset);
            lineEnd.setAddScaled(tempVector, this.primaryExtents[3], this.lineOffset);

            for (int tickIndex = 0; tickIndex < majorTickCount; ++tickIndex) {
                seriesList[seriesIndex].setPoints(pointIndex, pointIndex + 1);
                colorList[seriesIndex++] = this.majorColor;
                pointList[pointIndex++].setAddScaled(lineStart, this.majorTickValues[tickIndex], offsetVector);
                pointList[pointIndex++].setAddScaled(lineEnd, this.majorTickValues[tickIndex], offsetVector);
            }

            lineStart.setAddScaled(tempVector, this.secondaryExtents[2], this.lineOffset);
            lineEnd.setAddScaled(tempVector, this.secondaryExtents[3], this.lineOffset);

            for (int tickIndex = 0; tickIndex < minorTickCount; ++tickIndex) {
                seriesList[seriesIndex].setPoints(pointIndex, pointIndex + 1);
                colorList[seriesIndex++] = this.minorColor;
                pointList[pointIndex++].setAddScaled(lineStart, this.minorTickValues[tickIndex], offsetVector);
                pointList[pointIndex++].setAddScaled(lineEnd, this.minorTickValues[tickIndex], offsetVector);
            }
        }

        if (this.showPrimaryLines) {
            // Primary lines start from origin plus primaryVector and extend along minorOffset,
            // using extent indices 0 and 1.
            tempVector = Vector3.sum(this.origin, this.primaryVector);
            lineStart.setAddScaled(tempVector, this.primaryExtents[0], this.minorOffset);
            lineEnd.setAddScaled(tempVector, this.primaryExtents[1], this.minorOffset);

            for (int tickIndex = 0; tickIndex < majorTickCount; ++tickIndex) {
                seriesList[seriesIndex].setPoints(pointIndex, pointIndex + 1);
                colorList[seriesIndex++] = this.majorColor;
                pointList[pointIndex++].setAddScaled(lineStart, this.majorTickValues[tickIndex], offsetVector);
                pointList[pointIndex++].setAddScaled(lineEnd, this.majorTickValues[tickIndex], offsetVector);
            }

            lineStart.setAddScaled(tempVector, this.secondaryExtents[0], this.minorOffset);
            lineEnd.setAddScaled(tempVector, this.secondaryExtents[1], this.minorOffset);

            for (int tickIndex = 0; tickIndex < minorTickCount; ++tickIndex) {
                seriesList[seriesIndex].setPoints(pointIndex, pointIndex + 1);
                colorList[seriesIndex++] = this.minorColor;
                pointList[pointIndex++].setAddScaled(lineStart, this.minorTickValues[tickIndex], offsetVector);
                pointList[pointIndex++].setAddScaled(lineEnd, this.minorTickValues[tickIndex], offsetVector);
            }
        }

        if (this.showTitle) {
            double titlePosition;
            // Anchor 1 places the title at the upper end, 2 at the midpoint (0 for range -10 to
            // 10), and any other value at the lower end.
            switch (this.titleAnchor) {
                case 1:
                    titlePosition = maxRange;
                    break;
                case 2:
                    titlePosition = (minRange + maxRange) / 2.0;
                    break;
                default:
                    titlePosition = minRange;
                    break;
            }

            // The title is the last series, so seriesIndex is not advanced; its text goes on the
            // series rather than on a point.
            seriesList[seriesIndex].setPoints(pointIndex, pointIndex + 1);
            colorList[seriesIndex] = this.majorColor;
            seriesList[seriesIndex].label = this.title;
            pointList[pointIndex].setAddScaled(this.origin, titlePosition, offsetVector);
            pointList[pointIndex + 1].set(pointList[pointIndex]);
        }

    }

    /**
     * Called by the constructor once pt and the four tick controls exist, since it dereferences
     * them; ends with refresh after restoring every default.
     */
    public void reset() {
        super.reset();
        this.setDrawMode(2);
        this.showPrimaryLines = this.defaultShowPrimary;
        this.showSecondaryLines = this.defaultShowSecondary;
        this.showMajorGrid = true;
        this.showMinorGrid = true;
        this.useUnitMode = true;
        this.showMajorLabels = true;
        this.showTitle = false;
        this.primaryExtents[0] = 0.0;
        this.primaryExtents[1] = this.primaryExtentDefault;
        this.primaryExtents[2] = 0.0;
        this.primaryExtents[3] = this.primaryExtentDefault;
        this.secondaryExtents[0] = 0.0;
        this.secondaryExtents[1] = this.secondaryExtentDefault;
        this.secondaryExtents[2] = 0.0;
        this.secondaryExtents[3] = this.secondaryExtentDefault;
        this.majorColor = this.defaultMajorColor;
        this.minorColor = this.defaultMinorColor;
        // Each control's defaultValue is assigned before its reset, so the reset picks up this
        // class's default.
        this.majorHashing.defaultValue = this.majorHashDefault;
        this.majorHashing.reset();
        this.minorHashing.defaultValue = this.minorHashDefault;
        this.minorHashing.reset();
        this.majorUnits.defaultValue = this.majorUnitDefault;
        this.majorUnits.reset();
        this.minorUnits.defaultValue = this.minorUnitDefault;
        this.minorUnits.reset();
        this.pt.coords[0] = this.minRange;
        this.pt.coords[1] = this.maxRange;
        this.visible = true;
        this.setFixed(true);
        this.depth = 0.0;
        this.setLineWidth(1.0);
        this.selected = false;
        this.drawLines = true;
        this.drawLabels = true;
        this.refresh();
    }

    /**
     * Id 0 sets the primary-line extents at major ticks and id 1 the secondary-line ones; other
     * ids are ignored. Takes effect at the next buildGridLines.
     */
    public void setPrimaryExtent(double startValue, double endValue, int id) {
        if (id == 0) {
            this.primaryExtents[0] = startValue;
            this.primaryExtents[1] = endValue;
            return;
        }

        if (id == 1) {
            this.primaryExtents[2] = startValue;
            this.primaryExtents[3] = endValue;
        }

    }

    /**
     * Places the title at the upper end and leaves it hidden.
     */
    public void setTitle(String titleText) {
        this.setTitle(titleText, 1, false);
    }

    /**
     * Also uses the title text as this object's name.
     */
    public void setTitle(String titleText, int anchor, boolean visible) {
        this.title = titleText;
        this.titleAnchor = anchor;
        this.showTitle = visible;
        this.setName(this.title);
    }

    /**
     * Only stores the anchor and passes layout to the base class; no rebuild happens here.
     */
    public void setTitleLayout(int anchor, int width, int originX, int originY) {
        this.titleAnchor = anchor;
        super.setLayout(2, originX, originY, width, 0, 3);
    }

    /**
     * Takes effect at the next buildGridLines.
     */
    public void setPrimaryVector(double xValue, double yValue, double zValue) {
        this.primaryVector.coords[0] = xValue;
        this.primaryVector.coords[1] = yValue;
        this.primaryVector.coords[2] = zValue;
    }

    public void setSecondaryVector(double xValue, double yValue, double zValue) {
        this.secondaryVector.coords[0] = xValue;
        this.secondaryVector.coords[1] = yValue;
        this.secondaryVector.coords[2] = zValue;
    }

    /**
     * Copies into the existing origin rather than keeping the caller's vector.
     */
    public void setOrigin(Vector3 originVector) {
        this.origin.set(originVector);
    }

    public void setBounds(int x, int y, int width, int height) {
        super.setLayout(0, x, y, width, height, 1);
    }

    public double getMinRange() {
        return this.pt.get(0);
    }

    public double getMaxRange() {
        return this.pt.get(1);
    }

    /**
     * A change from this object rebuilds directly. A change from a unit or hash control first
     * resizes the controls' ranges from the upper end of the range, then rebuilds and forwards as
     * this. Any other source is forwarded unchanged without a rebuild.
     */
    public boolean notifyChanged(Object source) {
        if (source == this) {
            this.buildGridLines();
            return super.notifyChanged(this);
        } else if (source != this.minorUnits && source != this.majorUnits) {
            if (source == this.majorHashing || source == this.minorHashing) {
                // The cast truncates, so upper end 10 gives hash range 0 to 20 and upper end 7.3
                // gives 0 to 14.
                int highRange = (int)(2.0 * this.pt.get(1));
                this.majorHashing.setRange(0, highRange);
                this.minorHashing.setRange(0, highRange);
                this.buildGridLines();
                return super.notifyChanged(this);
            } else {
                return super.notifyChanged(source);
            }
        } else {
            // Upper end 10 gives unit range 0.1 to ceil(10.25) = 11.
            this.majorUnits.setRange(0.1, Math.ceil(this.pt.get(1) + 0.25));
            this.minorUnits.setRange(0.1, Math.ceil(this.pt.get(1) + 0.25));
            this.buildGridLines();
            return super.notifyChanged(this);
        }
    }

    public void updateRange(double majorUnitValue, double minorUnitValue) {
        // widen the allowed range when the new value gets close to its upper bound
        if (majorUnitValue >= this.majorUnits.max - 0.5) {
            this.majorUnits.setRange(0.1, 2.0 * majorUnitValue);
        }

        if (minorUnitValue >= this.minorUnits.max - 0.5) {
            this.minorUnits.setRange(0.1, 2.0 * minorUnitValue);
        }

        this.majorUnits.setValue(majorUnitValue);
        this.minorUnits.setValue(minorUnitValue);
    }

    public void setHashCounts(int majorHashValue, int minorHashValue) {
        this.majorHashing.setValue(majorHashValue);
        this.minorHashing.setValue(minorHashValue);
    }

    public int getMajorHashCount() {
        return this.majorHashing.value;
    }

    public int getMinorHashCount() {
        return this.minorHashing.value;
    }

    /**
     * Same id scheme as setPrimaryExtent, but for lines at minor ticks; other ids are ignored.
     */
    public void setSecondaryExtent(double startValue, double endValue, int id) {
        if (id == 0) {
            this.secondaryExtents[0] = startValue;
            this.secondaryExtents[1] = endValue;
        }

        if (id == 1) {
            this.secondaryExtents[2] = startValue;
            this.secondaryExtents[3] = endValue;
        }

    }

    public double getMajorUnitValue() {
        return this.majorUnits.getValue();
    }

    public double getMinorUnitValue() {
        return this.minorUnits.getValue();
    }

    /**
     * Skips null slots and sets an empty label rather than null.
     */
    public void clearLabels() {
        for (int pointIndex = 0; pointIndex < this.pointCapacity; ++pointIndex) {
            if (this.points[pointIndex] != null) {
                this.points[pointIndex].label = "";
            }
        }

        for (int seriesIndex = 0; seriesIndex < this.seriesCapacity; ++seriesIndex) {
            if (this.series[seriesIndex] != null) {
                this.series[seriesIndex].label = "";
            }
        }

    }

    /**
     * Stores a normalized copy; lineOffset is not updated.
     */
    public void setMinorOffset(Vector3 minorOffsetVector) {
        this.minorOffset.set(minorOffsetVector);
        this.minorOffset.normalize();
    }

    /**
     * Both offsets are normalized before lineOffset is taken from their cross product.
     */
    public AxisGrid(Vector3 originOffsetVector, Vector3 minorOffsetVector) {
        this(3);
        this.setOffset(originOffsetVector);
        this.setMinorOffset(minorOffsetVector);
        this.lineOffset.setCross(this.offset, this.minorOffset);
    }

    public void setOffset(Vector3 originOffsetVector) {
        this.offset.set(originOffsetVector);
        this.offset.normalize();
    }

    /**
     * Field initializers run after super and before this body, so the default fields hold their
     * values when reset runs at the end. The vectors are reallocated with dimensionCount,
     * replacing the three-element ones from the initializers.
     */
    public AxisGrid(int dimensionCount) {
        super(dimensionCount);
        this.majorTickValues = new double[1000];
        this.minorTickValues = new double[1000];
        this.setType(6);
        this.origin = new Vector3(dimensionCount);
        this.primaryVector = new Vector3(dimensionCount);
        this.secondaryVector = new Vector3(dimensionCount);
        this.pt = new Vector3(2);
        this.majorUnits = new TickUnit("Major Units", this);
        this.minorUnits = new TickUnit("Minor Units", this);
        this.majorHashing = new TickCount("Major Hashings", this);
        this.minorHashing = new TickCount("Minor Hashings", this);
        this.reset();
    }

    // Appends the multiples of tickUnit lying strictly between the bounds; returns the new count.
    public static int fillUnitTicks(int currentCount, double[] tickArray, double tickUnit, double minRange, boolean minIncluded, double maxRange, boolean maxIncluded) {
        // Treats a computed multiple within 1e-7 of a bound as the bound and drops it. Trace for
        // range -10 to 10 with unit 5: start is 5 * ceil(-2) = -10, equal to min, so -5; end is
        // 10, so 5; the loop appends -5, 0, 5.
        double tolerance = 1.0E-7;
        // Both formulas give the first multiple above minRange; for min 4 and unit 2.5 each yields
        // 5.
        double startTick = minIncluded ? tickUnit * Math.ceil(minRange / tickUnit) : tickUnit * Math.floor((minRange + tickUnit) / tickUnit);
        double endTick = maxIncluded ? tickUnit * Math.floor(maxRange / tickUnit) : tickUnit * Math.ceil((maxRange - tickUnit) / tickUnit);
        if (Math.abs(startTick - minRange) < tolerance) {
            startTick += tickUnit;
        }

        if (Math.abs(endTick - maxRange) < tolerance) {
            endTick -= tickUnit;
        }

        // Stops at capacity and returns the running count, so callers can chain appends into the
        // same array.
        for (double currentTick = startTick; currentTick <= endTick + tolerance && currentCount < tickArray.length; currentTick += tickUnit) {
            tickArray[currentCount++] = currentTick;
        }

        return currentCount;
    }

    // Splits the range into tickCount + 1 equal segments and appends the division points; returns the new count.
    public int fillLinearTicks(int currentCount, double[] tickArray, int tickCount, double minRange, boolean minIncluded, double maxRange, boolean maxIncluded) {
        // Example with excluded ends for -10 to -6.667 and tickCount 2: segments of 1.111 and
        // appended ticks -8.889 and -7.778.
        double segmentSize = (maxRange - minRange) / (tickCount + 1);
        // An excluded end moves that bound one segment inward, so only the interior division
        // points are appended.
        if (!minIncluded) {
            minRange += segmentSize;
        }

        if (!maxIncluded) {
            maxRange -= segmentSize;
        }

        for (double currentPosition = minRange; currentPosition <= maxRange + 1.0E-7 && currentCount < tickArray.length; currentPosition += segmentSize) {
            tickArray[currentCount++] = currentPosition;
        }

        return currentCount;
    }
}
