/*
 * Holds one polygon as an ordered list of vertices and answers geometric queries on it:
 * point-in-polygon by ray casting, crossings of a segment with its edges, the nearest such
 * crossing, the area, and a cut into two polygons. Vertices are added one at a time, then
 * rebuildEdges joins them into a closed ring of edges that the queries read. The queries that find
 * crossings share the crossings, crossingEdges and hitCount scratch fields, so each such call
 * overwrites what the previous one left there. A cut runs as trySplit, then getLeftPart and
 * getRightPart, which read the two crossings trySplit leaves in that scratch. computeArea clips
 * ears off the vertex list and restores it before returning.
 */
package com.evralin.sushislash;

public final class PolygonSlicer {
    /**
     * Upper y bound of the polygon, set together with minX, maxX and minY by updateBounds. These
     * boxed fields stay null until that first call, and the comparisons that read them unbox them,
     * so updateBounds must run first.
     */
    private Double maxY;
    /**
     * Polygon corners in boundary order, with only the first vertexCount slots in use. addVertex
     * does not check the capacity of 70, so adding more vertices fails with an index error.
     */
    public Point[] vertices = new Point[70];
    /**
     * Edge i joins vertex i to vertex i + 1, and the last edge joins back to vertex 0, as built by
     * rebuildEdges. The edges hold the vertex objects themselves, which later code compares by
     * identity.
     */
    private ShapePair[] edges = new ShapePair[70];
    private int edgeCount = 0;
    private int vertexCount = 0;
    /**
     * Number of valid entries in crossings. Each query resets it, so it only describes the latest
     * call. After a successful trySplit it is 2.
     */
    public int hitCount = 0;
    /**
     * Copies of the current ear's corners, read by triangleArea.
     */
    private Point[] triangle = new Point[3];
    /**
     * Scratch list of crossing points with 30 slots, filled by addIntersection, addSplitPoints and
     * isInside.
     */
    public Point[] crossings = new Point[30];
    /**
     * The edge each crossing lies on, at the same index as in crossings. addSplitPoints fills
     * crossings without touching this array.
     */
    private ShapePair[] crossingEdges = new ShapePair[30];
    /**
     * Pairs of crossings found by trySplit that bound an inside stretch of the cut. Entries 2k and
     * 2k + 1 form one pair, and splitEdges gives their edges at the same indexes.
     */
    public Point[] splitVertices = new Point[15];
    public ShapePair[] splitEdges = new ShapePair[15];
    /**
     * Crossings and their edges in order of distance from the cut's start. They are copied here
     * before isInside overwrites the scratch arrays.
     */
    private ShapePair[] sortedEdges = new ShapePair[15];
    private Point[] sortedPoints = new Point[15];
    /**
     * Number of filled entries in splitVertices. It is always even, because pairs are added two at
     * a time.
     */
    public int splitCount = 0;
    public Double minX;
    private Double minY;
    public Double maxX;
    /**
     * Bounding box of the candidate ear triangle. computeArea sets it before isBlocked and
     * addSplitPoints read it.
     */
    private Double triMaxX;
    private Double triMinX;
    private Double triMaxY;
    private Double triMinY;
    /**
     * Result of findNearest: the edge holding the crossing closest to the start point, with hitX
     * and hitY as that crossing's coordinates. These fields keep their old values when no crossing
     * qualifies.
     */
    public ShapePair nearestEdge;
    private double bestDistance;
    public double hitX;
    public double hitY;

    /**
     * Euclidean distance, so distance(0, 0, 3, 4) is 5. trySplit uses it to order crossings along
     * a cut.
     */
    public static double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Rise over run. Equal x values give an infinite result under double division, or NaN when
     * both points coincide. mayCross compares these values directly.
     */
    public static double slope(Point from, Point to) {
        return (to.getY() - from.getY()) / (to.getX() - from.getX());
    }

    /**
     * Intersects the infinite lines through the two point pairs using the two-point determinant
     * formula. The point is kept only if onSegment places it on both segments, and a kept point is
     * appended to crossings with its edge, advancing hitCount. Every caller runs mayCross on the
     * pair first.
     */
    private void addIntersection(Point lineStart, Point lineEnd, Point segStart, Point segEnd, ShapePair edge) {
        double crossY;
        double crossX;
        // The shared denominator is the cross product of the two direction vectors. For the lines
        // through (0,0)-(2,2) and (0,2)-(2,0) both numerator and denominator are 8, giving crossX
        // = 1, and crossY is 1 by the same working.
        crossX = ((lineStart.getX() - lineEnd.getX()) * (segStart.getX() * segEnd.getY() - segEnd.getX() * segStart.getY()) - (segStart.getX() - segEnd.getX()) * (lineStart.getX() * lineEnd.getY() - lineEnd.getX() * lineStart.getY())) / ((segStart.getX() - segEnd.getX()) * (lineStart.getY() - lineEnd.getY()) - (lineStart.getX() - lineEnd.getX()) * (segStart.getY() - segEnd.getY()));
        crossY = ((lineStart.getY() - lineEnd.getY()) * (segStart.getX() * segEnd.getY() - segEnd.getX() * segStart.getY()) - (lineStart.getX() * lineEnd.getY() - lineEnd.getX() * lineStart.getY()) * (segStart.getY() - segEnd.getY())) / ((lineStart.getY() - lineEnd.getY()) * (segStart.getX() - segEnd.getX()) - (lineStart.getX() - lineEnd.getX()) * (segStart.getY() - segEnd.getY()));
        if (onSegment(crossX, crossY, lineStart, lineEnd) && onSegment(crossX, crossY, segStart, segEnd)) {
            this.crossings[this.hitCount] = new Point(crossX, crossY, this.hitCount);
            this.crossingEdges[this.hitCount] = edge;
            ++this.hitCount;
        }

    }

    /**
     * Tests whether (x, y) lies on the closed segment, within 0.001. The endpoint matches come
     * first, so a crossing at a vertex is accepted even where the line test below might reject it
     * through rounding.
     */
    public static boolean onSegment(double x, double y, Point segStart, Point segEnd) {
        double highX;
        double lowX;
        if (segStart.getX() >= segEnd.getX()) {
            highX = segStart.getX();
            lowX = segEnd.getX();
        } else {
            highX = segEnd.getX();
            lowX = segStart.getX();
        }

        double highY;
        double lowY;
        if (segStart.getY() >= segEnd.getY()) {
            highY = segStart.getY();
            lowY = segEnd.getY();
        } else {
            highY = segEnd.getY();
            lowY = segStart.getY();
        }

        if (Math.abs(segStart.getX() - x) < 0.001D && Math.abs(segStart.getY() - y) < 0.001D) {
            return true;
        } else if (Math.abs(segEnd.getX() - x) < 0.001D && Math.abs(segEnd.getY() - y) < 0.001D) {
            return true;
        } else if (!(Math.abs(segStart.getX() - segEnd.getX()) > 0.001D)) {
            // vertical segment
            return y >= lowY && y <= highY && Math.abs(x - segStart.getX()) < 0.001D;
        } else {
            // Otherwise x must lie in the segment's x range and y within 0.001 of the line's
            // height at that x. For (0,0)-(4,2) at x = 2 the line gives 1, so y = 1.0005 passes
            // and y = 1.01 fails.
            if (x >= lowX && x <= highX) {
                double segSlope = slope(segStart, segEnd);
                double offset = y - (segSlope * (x - segStart.getX()) + segStart.getY());
                if (Math.abs(offset) <= 0.001D) {
                    return true;
                }
            }

            return false;
        }
    }

    // Whether the vertex at the given index lies on or inside the triangle, using a ray towards rayEnd.
    private boolean isBlocked(int index, Point rayEnd, Point corner1, Point corner2, Point corner3) {
        // hitCount is reset because the ray crossings counted below accumulate in it, which also
        // drops crossings left by an earlier query. A vertex lying on any side of the triangle
        // counts as blocked at once.
        this.hitCount = 0;
        if (onSegment(this.vertices[index].getX(), this.vertices[index].getY(), corner1, corner2)) {
            return true;
        } else if (onSegment(this.vertices[index].getX(), this.vertices[index].getY(), corner2, corner3)) {
            return true;
        } else if (onSegment(this.vertices[index].getX(), this.vertices[index].getY(), corner3, corner1)) {
            return true;
        } else {
            // Otherwise the ray towards rayEnd is crossed with each side that mayCross accepts.
            // The half-open rule in addSplitPoints makes an odd count mean the vertex is inside.
            if (mayCross(this.vertices[index], rayEnd, corner1, corner2)) {
                this.addSplitPoints(this.vertices[index], rayEnd, corner1, corner2);
            }

            if (mayCross(this.vertices[index], rayEnd, corner2, corner3)) {
                this.addSplitPoints(this.vertices[index], rayEnd, corner2, corner3);
            }

            if (mayCross(this.vertices[index], rayEnd, corner3, corner1)) {
                this.addSplitPoints(this.vertices[index], rayEnd, corner3, corner1);
            }

            // An odd count is not enough on its own. The vertex's x must also exceed triMinX +
            // 0.001 and stay below triMaxX + 0.001, and y likewise, so a vertex within 0.001 of
            // the triangle's lowest x or y is not reported.
            return this.hitCount % 2 != 0 && !(this.vertices[index].getX() - this.triMinX <= 0.001D) && !(this.vertices[index].getX() - this.triMaxX >= 0.001D) && !(this.vertices[index].getY() - this.triMinY <= 0.001D) && !(this.vertices[index].getY() - this.triMaxY >= 0.001D);
        }
    }

    // Bounding boxes overlap and the two lines are not parallel.
    private static boolean mayCross(Point start1, Point end1, Point start2, Point end2) {
        double highX1;
        double lowX1;
        if (start1.getX() > end1.getX()) {
            highX1 = start1.getX();
            lowX1 = end1.getX();
        } else {
            highX1 = end1.getX();
            lowX1 = start1.getX();
        }

        double highY1;
        double lowY1;
        if (start1.getY() > end1.getY()) {
            highY1 = start1.getY();
            lowY1 = end1.getY();
        } else {
            highY1 = end1.getY();
            lowY1 = start1.getY();
        }

        double highX2;
        double lowX2;
        if (start2.getX() > end2.getX()) {
            highX2 = start2.getX();
            lowX2 = end2.getX();
        } else {
            highX2 = end2.getX();
            lowX2 = start2.getX();
        }

        double highY2;
        double lowY2;
        if (start2.getY() > end2.getY()) {
            highY2 = start2.getY();
            lowY2 = end2.getY();
        } else {
            highY2 = end2.getY();
            lowY2 = start2.getY();
        }

        // The boxes are compared with 0.001 of slack, so segments that only touch, such as
        // (0,0)-(1,0) and (1,0)-(2,1), still pass. Equal slopes, including two horizontal
        // segments, reject the pair before any intersection is computed.
        return !(lowX1 - highX2 > 0.001D) && !(lowX2 - highX1 > 0.001D) ? !(lowY1 - highY2 > 0.001D) && !(lowY2 - highY1 > 0.001D) && slope(start1, end1) != slope(start2, end2) : false;
    }

    /**
     * Same formula as distance; findNearest uses this one.
     */
    private static double euclidean(double x1, double y1, double x2, double y2) {
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Variant of addIntersection for ray tests against the ear triangle. It appends crossings for
     * the parity count in isBlocked but records no edge, and it applies the triangle's bounds
     * instead of the polygon's.
     */
    private void addSplitPoints(Point lineStart, Point lineEnd, Point segStart, Point segEnd) {
        double crossY;
        double crossX;
        crossX = ((lineStart.getX() - lineEnd.getX()) * (segStart.getX() * segEnd.getY() - segEnd.getX() * segStart.getY()) - (segStart.getX() - segEnd.getX()) * (lineStart.getX() * lineEnd.getY() - lineEnd.getX() * lineStart.getY())) / ((segStart.getX() - segEnd.getX()) * (lineStart.getY() - lineEnd.getY()) - (lineStart.getX() - lineEnd.getX()) * (segStart.getY() - segEnd.getY()));
        crossY = ((lineStart.getY() - lineEnd.getY()) * (segStart.getX() * segEnd.getY() - segEnd.getX() * segStart.getY()) - (lineStart.getX() * lineEnd.getY() - lineEnd.getX() * lineStart.getY()) * (segStart.getY() - segEnd.getY())) / ((lineStart.getY() - lineEnd.getY()) * (segStart.getX() - segEnd.getX()) - (lineStart.getX() - lineEnd.getX()) * (segStart.getY() - segEnd.getY()));
        Point lowerEnd = segStart.getY() < segEnd.getY() ? segStart : segEnd;
        Point leftEnd = segStart.getX() < segEnd.getX() ? segStart : segEnd;
        if (onSegment(crossX, crossY, lineStart, lineEnd) && onSegment(crossX, crossY, segStart, segEnd)) {
            // A crossing at a side's lower end is skipped. A ray through a corner where one side
            // goes up and the other goes down is therefore counted once, and at a peak or a dip it
            // is counted twice or not at all, which keeps the parity right. Crossings at the
            // triangle's exact top or bottom y are dropped by the strict bounds.
            if (Math.abs(crossY - lowerEnd.getY()) > 0.001D && crossY > this.triMinY && crossY < this.triMaxY) {
                this.crossings[this.hitCount] = new Point(crossX, crossY, this.hitCount);
                ++this.hitCount;
            }

            // Horizontal sides reach this branch only with vertical rays, since mayCross
            // drops a horizontal ray against a horizontal side (both slopes are zero).
            if (Math.abs(segStart.getY() - segEnd.getY()) < 0.001D && Math.abs(crossX - leftEnd.getX()) > 0.001D && crossX > this.triMinX && crossX < this.triMaxX) {
                // On a horizontal side the first test never fires, because the crossing shares the
                // lower end's y. Here the left end takes that role instead, so each crossing is
                // still counted at most once.
                this.crossings[this.hitCount] = new Point(crossX, crossY, this.hitCount);
                ++this.hitCount;
            }
        }

    }

    // Heron's formula
    private double triangleArea() {
        // Side lengths of the stored triangle. For corners (0,0), (3,0) and (0,4) they are 3, 5
        // and 4, half the perimeter is 6, and the area is sqrt(6 * 3 * 1 * 2) = 6.
        double side1 = Math.sqrt((this.triangle[0].getX() - this.triangle[1].getX()) * (this.triangle[0].getX() - this.triangle[1].getX()) + (this.triangle[0].getY() - this.triangle[1].getY()) * (this.triangle[0].getY() - this.triangle[1].getY()));
        double side2 = Math.sqrt((this.triangle[1].getX() - this.triangle[2].getX()) * (this.triangle[1].getX() - this.triangle[2].getX()) + (this.triangle[1].getY() - this.triangle[2].getY()) * (this.triangle[1].getY() - this.triangle[2].getY()));
        double side3 = Math.sqrt((this.triangle[2].getX() - this.triangle[0].getX()) * (this.triangle[2].getX() - this.triangle[0].getX()) + (this.triangle[2].getY() - this.triangle[0].getY()) * (this.triangle[2].getY() - this.triangle[0].getY()));
        double halfPerimeter = (side1 + side2 + side3) / 2.0D;
        return Math.sqrt(halfPerimeter * (halfPerimeter - side1) * (halfPerimeter - side2) * (halfPerimeter - side3));
    }

    public final int getEdgeCount() {
        return this.edgeCount;
    }

    /**
     * Appends a corner at position vertexCount and passes that position to setIndex. Edges are not
     * touched, so rebuildEdges must run before any query that reads them.
     */
    public final void addVertex(double x, double y) {
        this.vertices[this.vertexCount] = new Point();
        this.vertices[this.vertexCount].setX(x);
        this.vertices[this.vertexCount].setY(y);
        this.vertices[this.vertexCount].setIndex(this.vertexCount);
        ++this.vertexCount;
    }

    // Ray casting from x = 0 towards the point.
    public final boolean isInside(Point point) {
        // The ray runs horizontally from x = 0 to the point, so only edge parts with x between 0
        // and the point's x are counted. updateBounds runs first because the bound checks below
        // read minX, maxX, minY and maxY.
        Point rayStart = new Point(0.0D, point.getY(), 1);
        this.updateBounds();
        this.hitCount = 0;
        double crossX;
        double crossY;
        int i;
        for (i = 0; i < this.edgeCount; ++i) {
            if (mayCross(rayStart, point, this.edges[i].first, this.edges[i].second)) {
                Point edgeStart = this.edges[i].first;
                Point edgeEnd = this.edges[i].second;
                ShapePair edge = this.edges[i];
                crossX = ((rayStart.getX() - point.getX()) * (edgeStart.getX() * edgeEnd.getY() - edgeEnd.getX() * edgeStart.getY()) - (edgeStart.getX() - edgeEnd.getX()) * (rayStart.getX() * point.getY() - point.getX() * rayStart.getY())) / ((edgeStart.getX() - edgeEnd.getX()) * (rayStart.getY() - point.getY()) - (rayStart.getX() - point.getX()) * (edgeStart.getY() - edgeEnd.getY()));
                crossY = ((rayStart.getY() - point.getY()) * (edgeStart.getX() * edgeEnd.getY() - edgeEnd.getX() * edgeStart.getY()) - (rayStart.getX() * point.getY() - point.getX() * rayStart.getY()) * (edgeStart.getY() - edgeEnd.getY())) / ((rayStart.getY() - point.getY()) * (edgeStart.getX() - edgeEnd.getX()) - (rayStart.getX() - point.getX()) * (edgeStart.getY() - edgeEnd.getY()));
                Point lowerEnd = edgeStart.getY() < edgeEnd.getY() ? edgeStart : edgeEnd;
                Point leftEnd = edgeStart.getX() < edgeEnd.getX() ? edgeStart : edgeEnd;
                if (onSegment(crossX, crossY, rayStart, point) && onSegment(crossX, crossY, edgeStart, edgeEnd)) {
                    // Same half-open rule as in addSplitPoints: a crossing at an edge's lower end
                    // is skipped. Crossings at the polygon's lowest or highest y are excluded by
                    // the strict comparisons.
                    if (Math.abs(crossY - lowerEnd.getY()) > 0.001D && crossY > this.minY && crossY < this.maxY) {
                        this.crossings[this.hitCount] = new Point(crossX, crossY, this.hitCount);
                        this.crossingEdges[this.hitCount] = edge;
                        ++this.hitCount;
                    }

                    if (Math.abs(edgeStart.getY() - edgeEnd.getY()) < 0.001D && Math.abs(crossX - leftEnd.getX()) > 0.001D && crossX > this.minX && crossX < this.maxX) {
                        this.crossings[this.hitCount] = new Point(crossX, crossY, this.hitCount);
                        this.crossingEdges[this.hitCount] = edge;
                        ++this.hitCount;
                    }
                }
            }
        }

        // For the square (0,0), (4,0), (4,4), (0,4) and the point (5,2), the ray meets the edges
        // at x = 4 and x = 0, giving 2 crossings, so the point is outside. For (2,2) the x = 4
        // edge fails the box test and only x = 0 counts, giving 1, so the point is inside.
        return this.hitCount % 2 != 0;
    }

    public final int getVertexCount() {
        return this.vertexCount;
    }

    /**
     * Reports whether the segment from–to meets any edge. Every crossing and its edge are left in
     * crossings and crossingEdges for the caller.
     */
    public final boolean hasIntersection(Point from, Point to) {
        this.hitCount = 0;

        for (int i = 0; i < this.edgeCount; ++i) {
            if (mayCross(from, to, this.edges[i].first, this.edges[i].second)) {
                this.addIntersection(from, to, this.edges[i].first, this.edges[i].second, this.edges[i]);
            }
        }

        return this.hitCount > 0;
    }

    /**
     * Only the count is reset; the old edge objects stay in the array until overwritten.
     */
    public final void clearEdges() {
        this.edgeCount = 0;
    }

    /**
     * Finds where the cut from–to meets the boundary, orders those crossings along the cut, and
     * keeps consecutive pairs whose midpoint lies inside. On success the first pair sits in
     * crossings[0] and crossings[1] with its edges, and hitCount is 2, ready for getLeftPart and
     * getRightPart. It returns false when there are fewer than two crossings or no inside pair.
     */
    public final boolean trySplit(Point from, Point to) {
        // These work arrays hold ten entries, so the cut may meet at most ten edges.
        double[] distances = new double[10];
        new Point();
        new Point();
        new ShapePair();
        new ShapePair();
        int[] order = new int[10];
        this.hitCount = 0;

        int i;
        for (i = 0; i < this.edgeCount; ++i) {
            if (mayCross(from, to, this.edges[i].first, this.edges[i].second)) {
                this.addIntersection(from, to, this.edges[i].first, this.edges[i].second, this.edges[i]);
            }
        }

        // isInside below overwrites hitCount, so the number of crossings is kept here
        int crossingCount = this.hitCount;
        if (!(this.hitCount < 2)) {
            for (i = 0; i < this.hitCount; ++i) {
                distances[i] = distance(from.getX(), from.getY(), this.crossings[i].getX(), this.crossings[i].getY());
                order[i] = i;
            }

            // sort the crossings by distance from the start point
            for (i = 0; i < this.hitCount - 1; ++i) {
                // Selection sort that swaps distances and the index list together. Distances 5, 2,
                // 8 give the order 1, 0, 2.
                int nearest = i;

                for (int j = i + 1; j < this.hitCount; ++j) {
                    if (distances[j] < distances[nearest]) {
                        nearest = j;
                    }
                }

                if (nearest != i) {
                    double distance = distances[i];
                    distances[i] = distances[nearest];
                    distances[nearest] = distance;
                    int index = order[i];
                    order[i] = order[nearest];
                    order[nearest] = index;
                }
            }

            // The copies are needed because isInside, called in the next loop, overwrites
            // crossings and crossingEdges.
            for (i = 0; i < this.hitCount; ++i) {
                this.sortedPoints[i] = this.crossings[order[i]];
                this.sortedEdges[i] = this.crossingEdges[order[i]];
            }

            int pairCount = 0;

            // keep pairs of consecutive crossings whose midpoint lies inside the polygon
            for (i = 0; i < crossingCount - 1; ++i) {
                Point firstPoint = this.sortedPoints[i];
                Point secondPoint = this.sortedPoints[i + 1];
                ShapePair firstEdge = this.sortedEdges[i];
                ShapePair secondEdge = this.sortedEdges[i + 1];
                // midX is the smaller x plus half the gap, which equals the average of the two x
                // values.
                double width = Math.abs(firstPoint.getX() - secondPoint.getX());
                double midX;
                if (firstPoint.getX() > secondPoint.getX()) {
                    midX = width / 2.0D + secondPoint.getX();
                } else {
                    midX = width / 2.0D + firstPoint.getX();
                }

                double midY = (firstPoint.getY() + secondPoint.getY()) / 2.0D;
                Point midpoint = new Point(midX, midY, 0);
                if (this.isInside(midpoint)) {
                    this.splitVertices[pairCount] = firstPoint;
                    this.splitEdges[pairCount] = firstEdge;
                    this.splitVertices[pairCount + 1] = secondPoint;
                    this.splitEdges[pairCount + 1] = secondEdge;
                    pairCount += 2;
                    // Both crossings of an accepted pair are used up, so testing resumes after
                    // them. With crossings a, b, c, d where a–b has an inside midpoint, the next
                    // test is c–d, not b–c.
                    ++i;
                }
            }

            this.splitCount = pairCount;
            // Only the first pair is used for the cut. The scan walks the vertices in boundary
            // order and stops at the first one whose coordinates match the start of either pair's
            // edge. That crossing goes into crossings[0], so it always lies on the edge that
            // begins earlier in the vertex list.
            if (this.splitCount >= 2) {
                Point firstSplit = this.splitVertices[0];
                Point secondSplit = this.splitVertices[1];
                ShapePair firstSplitEdge = this.splitEdges[0];
                ShapePair secondSplitEdge = this.splitEdges[1];
                int vertexIndex = 0;

                while (true) {
                    if (vertexIndex < this.vertexCount) {
                        if (Math.abs(this.vertices[vertexIndex].getX() - firstSplitEdge.first.getX()) < 0.001D && Math.abs(this.vertices[vertexIndex].getY() - firstSplitEdge.first.getY()) < 0.001D) {
                            this.crossings[0] = firstSplit;
                            this.crossings[1] = secondSplit;
                            this.crossingEdges[0] = firstSplitEdge;
                            this.crossingEdges[1] = secondSplitEdge;
                            // Setting vertexIndex to vertexCount ends the scan after the increment
                            // below.
                            vertexIndex = this.vertexCount;
                        } else if (Math.abs(this.vertices[vertexIndex].getX() - secondSplitEdge.first.getX()) < 0.001D && Math.abs(this.vertices[vertexIndex].getY() - secondSplitEdge.first.getY()) < 0.001D) {
                            this.crossings[0] = secondSplit;
                            this.crossings[1] = firstSplit;
                            this.crossingEdges[0] = secondSplitEdge;
                            this.crossingEdges[1] = firstSplitEdge;
                            vertexIndex = this.vertexCount;
                        }

                        ++vertexIndex;
                        continue;
                    }

                    // hitCount now counts only the reordered pair in crossings[0] and
                    // crossings[1].
                    this.hitCount = 2;
                    return true;
                }
            }
        }

        return false;
    }

    public final void clearVertices() {
        this.vertexCount = 0;
    }

    /**
     * Crosses the segment with every edge and keeps the crossing closest to from. Starting at 1000
     * means only crossings nearer than 1000 are taken, and when none qualifies, hitX, hitY and
     * nearestEdge keep their values from an earlier call.
     */
    public final void findNearest(Point from, Point to) {
        this.bestDistance = 1000.0D;
        this.hitCount = 0;

        int i;
        for (i = 0; i < this.edgeCount; ++i) {
            if (mayCross(from, to, this.edges[i].first, this.edges[i].second)) {
                this.addIntersection(from, to, this.edges[i].first, this.edges[i].second, this.edges[i]);
            }
        }

        for (i = 0; i < this.hitCount; ++i) {
            if (euclidean(this.crossings[i].getX(), this.crossings[i].getY(), from.getX(), from.getY()) < this.bestDistance) {
                this.bestDistance = euclidean(this.crossings[i].getX(), this.crossings[i].getY(), from.getX(), from.getY());
                this.hitX = this.crossings[i].getX();
                this.hitY = this.crossings[i].getY();
                this.nearestEdge = new ShapePair();
                this.nearestEdge = this.crossingEdges[i];
            }
        }

    }

    /**
     * Joins consecutive vertices, then the last back to the first, so four vertices give edges
     * 0–1, 1–2, 2–3 and 3–0 and an edgeCount of 4. It reads vertices[0] regardless of the count,
     * so at least one vertex must be present.
     */
    public final void rebuildEdges() {
        this.edgeCount = 0;
        int i;
        for (i = 0; i < this.vertexCount - 1; ++i) {
            this.edges[this.edgeCount] = new ShapePair(this.vertices[i], this.vertices[i + 1]);
            this.edges[this.edgeCount].count = 0;
            ++this.edgeCount;
        }

        this.edges[this.edgeCount] = new ShapePair(this.vertices[i], this.vertices[0]);
        ++this.edgeCount;
    }

    // Area by ear clipping; the polygon is restored afterwards.
    public final double computeArea() {
        // Array references are saved rather than the points, since clipping only removes and
        // shifts references. The same Point objects come back on restore.
        int savedVertexCount = this.vertexCount;
        int savedEdgeCount = this.edgeCount;
        Point[] savedVertices = new Point[savedVertexCount];
        ShapePair[] savedEdges = new ShapePair[savedEdgeCount];

        int i;
        for (i = 0; i < savedVertexCount; ++i) {
            savedVertices[i] = this.vertices[i];
        }

        for (i = 0; i < savedEdgeCount; ++i) {
            savedEdges[i] = this.edges[i];
        }

        // remaining falls by one each pass, so n vertices give n - 2 passes. Each pass adds one
        // triangle, or adds 0 when no ear is found.
        int remaining = this.vertexCount;
        double area = 0.0D;

        for (; remaining >= 3; --remaining) {
            boolean earFound = false;
            double earArea;
            if (this.vertexCount != 3) {
                // A window of three consecutive vertices begins at start, and run counts how many
                // vertices it holds. Only start, start + 1, start + 2 is tried before start moves
                // on, so windows never wrap past the last vertex.
                int run = 1;
                int start = 0;

                search:
                while (true) {
                    if (start >= this.vertexCount) {
                        earArea = 0.0D;
                        break;
                    }

                    int index = start;
                    while (index < this.vertexCount) {
                        if (run == 3 && !earFound) {
                            double chordSlope = slope(this.vertices[index - 2], this.vertices[index]);
                            Point prev = this.vertices[index - 2];
                            Point mid = this.vertices[index - 1];
                            // chordX is where the chord from vertex index - 2 to vertex index
                            // reaches the middle vertex's height. For (0,0), (1,3), (4,4) the
                            // chord's slope is 1 and chordX is 3, so the middle vertex at x = 1
                            // lies to its left, giving side 2.
                            double chordX = (mid.getY() - prev.getY()) / chordSlope + prev.getX();
                            // 2: middle vertex left of the chord, 1: right of it
                            int horizontalSide;
                            if (mid.getX() < chordX) {
                                horizontalSide = 2;
                            } else {
                                horizontalSide = 1;
                            }

                            Point first = this.vertices[index - 2];
                            Point middle = this.vertices[index - 1];
                            Point last = this.vertices[index];
                            double[] xs = new double[3];
                            double[] ys = new double[3];
                            // midX and midY are the midpoint of the chord from the first corner to
                            // the last. isInside tests this point once no vertex blocks the
                            // triangle.
                            double width = Math.abs(first.getX() - last.getX());
                            double midX;
                            if (first.getX() > last.getX()) {
                                midX = width / 2.0D + last.getX();
                            } else {
                                midX = width / 2.0D + first.getX();
                            }

                            double midY = (first.getY() + last.getY()) / 2.0D;
                            xs[0] = first.getX();
                            xs[1] = middle.getX();
                            xs[2] = last.getX();
                            ys[0] = first.getY();
                            ys[1] = middle.getY();
                            ys[2] = last.getY();

                            // sort descending
                            for (int j = 0; j < 2; ++j) {
                                int largest = j;

                                for (int k = j + 1; k < 3; ++k) {
                                    if (xs[k] > xs[largest]) {
                                        largest = k;
                                    }
                                }

                                if (largest != j) {
                                    double swap = xs[j];
                                    xs[j] = xs[largest];
                                    xs[largest] = swap;
                                }
                            }

                            for (int j = 0; j < 2; ++j) {
                                int largest = j;

                                for (int k = j + 1; k < 3; ++k) {
                                    if (ys[k] > ys[largest]) {
                                        largest = k;
                                    }
                                }

                                if (largest != j) {
                                    double swap = ys[j];
                                    ys[j] = ys[largest];
                                    ys[largest] = swap;
                                }
                            }

                            // After the sorts, xs[0] and xs[2], and ys[0] and ys[2], are the
                            // triangle's extremes. updateBounds refreshes maxX and maxY, which
                            // place the far ray ends below.
                            this.triMaxX = xs[0];
                            this.triMinX = xs[2];
                            this.triMaxY = ys[0];
                            this.triMinY = ys[2];
                            this.updateBounds();
                            int other = 0;
                            boolean isEar;

                            // the triangle is an ear if no other vertex lies in it and its centre is inside the polygon
                            while (true) {
                                if (other >= this.vertexCount) {
                                    this.hitCount = 0;
                                    isEar = this.isInside(new Point(midX, midY, 0));
                                    break;
                                }

                                this.hitCount = 0;
                                // The candidate's own corners are skipped by identity. Every other
                                // vertex is tested with a horizontal ray and a vertical ray, each
                                // aimed by the middle vertex's side of the chord, and a single
                                // positive test rejects the ear.
                                if (this.vertices[other] != first && this.vertices[other] != middle && this.vertices[other] != last) {
                                    // maxX + 100 places the ray's end beyond every vertex.
                                    if (horizontalSide == 2 && this.isBlocked(other, new Point(this.maxX + 100.0D, this.vertices[other].getY(), 1), first, middle, last)) {
                                        isEar = false;
                                        break;
                                    }

                                    if (horizontalSide == 1 && this.isBlocked(other, new Point(0.0D, this.vertices[other].getY(), 1), first, middle, last)) {
                                        isEar = false;
                                        break;
                                    }

                                    // chordY is the chord's height at the middle vertex's x. In
                                    // the same example it is 1, below the middle vertex at y = 3,
                                    // giving side 3.
                                    double chordY = (middle.getX() - first.getX()) * chordSlope + first.getY();
                                    // 4: middle vertex below the chord, 3: above it
                                    int verticalSide;
                                    if (middle.getY() < chordY) {
                                        verticalSide = 4;
                                    } else {
                                        verticalSide = 3;
                                    }

                                    if (verticalSide == 3 && this.isBlocked(other, new Point(this.vertices[other].getX(), 0.0D, 1), first, middle, last)) {
                                        isEar = false;
                                        break;
                                    }

                                    if (verticalSide == 4 && this.isBlocked(other, new Point(this.vertices[other].getX(), this.maxY + 100.0D, 1), first, middle, last)) {
                                        isEar = false;
                                        break;
                                    }
                                }

                                ++other;
                            }

                            if (isEar) {
                                // The ear's corners are copied into triangle before the middle
                                // vertex is removed, because triangleArea reads them after the
                                // break.
                                this.triangle[0] = null;
                                this.triangle[1] = null;
                                this.triangle[2] = null;
                                this.triangle[0] = new Point(this.vertices[index - 2].getX(), this.vertices[index - 2].getY(), 1);
                                this.triangle[1] = new Point(this.vertices[index - 1].getX(), this.vertices[index - 1].getY(), 2);
                                this.triangle[2] = new Point(this.vertices[index].getX(), this.vertices[index].getY(), 3);
                                Point removed = this.vertices[index - 1];
                                int removedIndex = 0;

                                for (int j = 0; j < this.vertexCount; ++j) {
                                    if (this.vertices[j] == removed) {
                                        removedIndex = j;
                                    }
                                }

                                for (; removedIndex < this.vertexCount - 1; ++removedIndex) {
                                    this.vertices[removedIndex] = this.vertices[removedIndex + 1];
                                }

                                --this.vertexCount;
                                this.rebuildEdges();
                                earFound = true;
                            } else {
                                index = this.vertexCount;
                                run = 0;
                            }
                        }

                        if (earFound) {
                            earArea = this.triangleArea();
                            break search;
                        }

                        ++index;
                        ++run;
                    }

                    ++start;
                }
            } else {
                // With three vertices left, the remaining triangle is the last ear and is taken
                // without any test.
                this.triangle[0] = null;
                this.triangle[1] = null;
                this.triangle[2] = null;
                this.triangle[0] = new Point(this.vertices[0].getX(), this.vertices[0].getY(), 1);
                this.triangle[1] = new Point(this.vertices[1].getX(), this.vertices[1].getY(), 2);
                this.triangle[2] = new Point(this.vertices[2].getX(), this.vertices[2].getY(), 3);
                earArea = this.triangleArea();
            }

            area += earArea;
        }

        // The saved count and references are restored. hitCount, crossings, crossingEdges and the
        // bounds are not restored, so a split prepared by trySplit must be used before calling
        // this.
        this.vertexCount = savedVertexCount;
        this.edgeCount = savedEdgeCount;

        for (i = 0; i < savedVertexCount; ++i) {
            this.vertices[i] = savedVertices[i];
        }

        for (i = 0; i < savedEdgeCount; ++i) {
            this.edges[i] = savedEdges[i];
        }

        // The ShapePair edges are new after this call, but their endpoints are the original vertex
        // objects, so comparisons by vertex identity still hold.
        this.rebuildEdges();
        return area;
    }

    /**
     * Builds one side of the cut as a new polygon. It takes the vertices up to and including
     * crossingEdges[0].first, then every crossing in order, then the vertices from
     * crossingEdges[hitCount - 1].second onwards. For a square v0..v3 cut across edges 0–1 and 2–3
     * it yields v0, c0, c1, v3. The result has no edges until rebuildEdges is called on it.
     */
    public final PolygonSlicer getLeftPart() {
        PolygonSlicer part = new PolygonSlicer();
        boolean inCut = false;

        for (int i = 0; i < this.vertexCount; ++i) {
            if (this.vertices[i] != this.crossingEdges[0].first && !inCut) {
                part.addVertex(this.vertices[i].getX(), this.vertices[i].getY());
            }

            if (this.vertices[i] == this.crossingEdges[0].first) {
                part.addVertex(this.vertices[i].getX(), this.vertices[i].getY());
                // When the cut starts on the edge leaving vertex 0, i moves to 1, so the end check
                // below already looks at vertex 1.
                i = i == 0 ? i + 1 : i;

                for (int j = 0; j < this.hitCount; ++j) {
                    part.addVertex(this.crossings[j].getX(), this.crossings[j].getY());
                }

                inCut = true;
            }

            if (this.vertices[i] == this.crossingEdges[this.hitCount - 1].second && inCut) {
                part.addVertex(this.vertices[i].getX(), this.vertices[i].getY());
                inCut = false;
            }
        }

        return part;
    }

    /**
     * Builds the other side: crossings[0], then the vertices after crossingEdges[0].first up to
     * but not including crossingEdges[hitCount - 1].second, then the last crossing. For the square
     * cut across edges 0–1 and 2–3 it yields c0, v1, v2, c1, returning as soon as the end vertex
     * is met after the cut began.
     */
    public final PolygonSlicer getRightPart() {
        PolygonSlicer part = new PolygonSlicer();
        boolean inCut = false;

        int i;
        for (i = 0; i < this.vertexCount; ++i) {
            if (this.vertices[i] == this.crossingEdges[this.hitCount - 1].second && inCut) {
                part.addVertex(this.crossings[this.hitCount - 1].getX(), this.crossings[this.hitCount - 1].getY());
                return part;
            }

            if (this.vertices[i] == this.crossingEdges[0].first) {
                part.addVertex(this.crossings[0].getX(), this.crossings[0].getY());
                // The edge's start vertex belongs to the other part, so i moves past it, and the
                // check below handles the next vertex in the same pass.
                ++i;
                inCut = true;
            }

            if (this.vertices[i] != this.crossingEdges[this.hitCount - 1].second && inCut) {
                part.addVertex(this.vertices[i].getX(), this.vertices[i].getY());
            }
        }

        // When the last crossing edge closes back to vertex 0, the loop never meets its end after
        // the cut began, so the last crossing is appended here. A cut across edges 1–2 and 3–0
        // gives c0, v2, v3, c1.
        if (i == this.vertexCount && this.vertices[0] == this.crossingEdges[this.hitCount - 1].second) {
            part.addVertex(this.crossings[this.hitCount - 1].getX(), this.crossings[this.hitCount - 1].getY());
        }

        return part;
    }

    /**
     * Scans the vertices in use for the bounding box. It reads vertices[0] first, so at least one
     * vertex must exist.
     */
    public final void updateBounds() {
        this.minX = this.vertices[0].getX();
        this.maxX = this.vertices[0].getX();
        this.minY = this.vertices[0].getY();
        this.maxY = this.vertices[0].getY();

        for (int i = 1; i < this.vertexCount; ++i) {
            if (this.vertices[i].getX() > this.maxX) {
                this.maxX = this.vertices[i].getX();
            }

            if (this.vertices[i].getX() < this.minX) {
                this.minX = this.vertices[i].getX();
            }

            if (this.vertices[i].getY() > this.maxY) {
                this.maxY = this.vertices[i].getY();
            }

            if (this.vertices[i].getY() < this.minY) {
                this.minY = this.vertices[i].getY();
            }
        }

    }
}
