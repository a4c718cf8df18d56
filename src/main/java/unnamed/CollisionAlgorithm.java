package unnamed;

/**
 * Handles an Obstacle as the first shape and a Shooter as the second. Any other pair fails the
 * casts.
 */
public final class CollisionAlgorithm extends Bootstrap {

    /**
     * These fields are scratch storage reused by every call. A returned range or basis is
     * overwritten by the next call.
     */
    private final Point range;
    private final Vector2[] basisA;
    private final Vector2[] basisB;
    private final Vector2[] basisC;

    public CollisionAlgorithm() {
        range = new Point();
        basisA = new Vector2[2];
        basisA[0] = new Vector2();
        basisA[1] = new Vector2();
        basisB = new Vector2[1];
        basisB[0] = new Vector2();
        // Left empty here; fillVertices fills it before each use.
        basisC = new Vector2[3];
    }

    @Override
    public final boolean boundsTouch(final Shape a, final Shape b) {
        final Obstacle aStructure = (Obstacle) a;
        final Shooter bShooter = (Shooter) b;
        return boundsOverlap(aStructure.getBounds(), bShooter.getBounds());
    }

    @Override
    public final boolean isWithinBound(final Shape a, final Shape b) {
        final Obstacle aStructure = (Obstacle) a;
        final Point nearest = shooterRange((Shooter) b, aStructure.getPosition(), true);
        final long d = nearest.distanceTo(aStructure.getPosition());
        // Within bound includes a distance equal to the extent.
        return d <= Bootstrap.extent(aStructure.getBounds());
    }

    @Override
    public final boolean overlaps(final Shape a, final Shape b) {
        final Obstacle aStructure = (Obstacle) a;
        final Shooter bShooter = (Shooter) b;
        structureBasis(aStructure, basisA);
        vectorBasis(bShooter.getAxis(), basisB);
        fillVertices(basisA, basisB, basisC);
        final Point[] corners = aStructure.getCorners(true);
        final Point[] ranges = bShooter.getRanges();
        // The projections' origin is the lower corner of both bounding boxes (bounds[0] of each):
        // for example, corners (0, 10) and (4, 8) give (0, 8).
        final Point origin = mergeRange(a, b);
        return overlapsOnAxes(basisC, corners, ranges, origin);
    }

    @Override
    public final Contact resolve(final Shape a, final Shape b) {
        final Obstacle aStructure = (Obstacle) a;
        final Shooter bShooter = (Shooter) b;
        structureBasis(aStructure, basisA);
        vectorBasis(bShooter.getAxis(), basisB);
        fillVertices(basisA, basisB, basisC);
        final Point[] corners = aStructure.getCorners(true);
        final Point[] ranges = bShooter.getRanges();
        final Vector2 offset = aStructure.getOffset();
        final Point origin = mergeRange(a, b);
        Contact c = findContact(basisC, corners, ranges, offset, origin);
        // Contact is null when the shapes do not meet. Otherwise the structure is always first and
        // the shooter second, which the contact accessors below rely on when casting.
        if (c != null) {
            c.first = aStructure;
            c.second = bShooter;
        }
        return c;
    }

    private Point mergeRange(final Shape a, final Shape b) {
        long minX, minY;
        Point[] boundsA, boundsB;
        boundsA = a.getBounds();
        boundsB = b.getBounds();
        minX = Math.min(boundsA[0].x, boundsB[0].x);
        minY = Math.min(boundsA[0].y, boundsB[0].y);
        range.set(minX, minY);
        return range;
    }

    /**
     * Stores references into the bases, so the vertices change whenever the bases are refilled.
     */
    private static void fillVertices(Vector2[] aBasis, Vector2[] bBasis, Vector2[] vertices) {
        // Shared edges
        vertices[0] = aBasis[0];
        vertices[1] = aBasis[1];

        // Shooter basis
        vertices[2] = bBasis[0];
    }

    public final Point getContactRange(final Contact contact) {
        final Obstacle structure = (Obstacle) contact.first;
        final Shooter shooter = (Shooter) contact.second;
        return rangeAt(structure.getPosition(), structure.getCorners(true), shooter.getRanges(), contact.entryTime, contact.exitTime);
    }

    public final Vector2 getTarget(final Contact contact) {
        final Shooter shooter = (Shooter) contact.second;
        return shooter.getAxis();
    }

    public final Vector2[] computeOffsets(final Contact contact) {
        final Vector2[] offsets;
        final Obstacle structure = (Obstacle) contact.first;
        final Shooter shooter = (Shooter) contact.second;
        final int shooterIndex = shooter.getPushBack();
        final Vector2 normal = contact.normal;
        final int side = contactSide(structure.getPosition(), structure.getWidth(), structure.getHeight(), contact.contactPoint);

        offsets = edgeOffsets(structure, normal, shooterIndex);

        Vector2 c;
        final Vector2 r = new Vector2(shooter.getPosition(), structure.getPosition());
        c = normal.copy();

        // Flip the normal when it points away from the shooter.
        if (c.dot(r) < 0L) {
            c = c.scale(-1L);
        }

        final Vector2 adjusted = adjustOffset(structure, c, offsets[0], side);
        // Only the first edge offset is adjusted, and the second entry is always a new Vector2.
        return new Vector2[]{adjusted, new Vector2()};
    }

    public final Point computeRange(Shape aShape, Point range, Vector2 intersection) {
        final Shooter shooter = (Shooter) aShape;
        // Clips against the shooter's first range and along its axis.
        return clipRange(range, intersection, shooter.getRanges()[0], shooter.getAxis());
    }

    public final boolean canStep(Shape aShape, Point range, Vector2 intersection) {
        return false;
    }

    public final long[] getSpan(Shape aShape, Point l, Point m, Vector2 intersection) {
        return null;
    }

    public final Shape project(Shape aShape, Shape bShape) {
        return null;
    }
}
