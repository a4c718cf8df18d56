package unnamed;

/**
 * Handles a Structure as the first shape and a Shooter as the second. Any other pair fails the
 * casts.
 */
public final class CollisionAlgorithm extends Bootstrap {

    /**
     * These fields are scratch storage reused by every call. A returned range or basis is
     * overwritten by the next call.
     */
    private final Interval range;
    private final Vec[] basisA;
    private final Vec[] basisB;
    private final Vec[] basisC;

    public CollisionAlgorithm() {
        range = new Interval();
        basisA = new Vec[2];
        basisA[0] = new Vec();
        basisA[1] = new Vec();
        basisB = new Vec[1];
        basisB[0] = new Vec();
        // Left empty here; fillVertices fills it before each use.
        basisC = new Vec[3];
    }

    @Override
    public final boolean isOrdered(final Shape a, final Shape b) {
        final Structure aStructure = (Structure) a;
        final Shooter bShooter = (Shooter) b;
        return boundsOverlap(aStructure.getBounds(), bShooter.getBounds());
    }

    @Override
    public final boolean isWithinBound(final Shape a, final Shape b) {
        final Structure aStructure = (Structure) a;
        final Interval shooterBasis = shooterRange((Shooter) b, aStructure.getPosition(), true);
        final long d = shooterBasis.distanceTo(aStructure.getPosition());
        // Within bound includes a distance equal to the extent.
        return d <= Bootstrap.extent(aStructure.getRanges());
    }

    @Override
    public final boolean overlaps(final Shape a, final Shape b) {
        final Structure aStructure = (Structure) a;
        final Shooter bShooter = (Shooter) b;
        structureBasis(aStructure, basisA);
        vectorBasis(bShooter.getAxis(), basisB);
        fillVertices(basisA, basisB, basisC);
        final Interval[] iA = aStructure.getEdgeRanges(true);
        final Interval[] iB = bShooter.getRanges();
        // Only the first bounds interval of each shape is used. For example, a = [0, 10] and b =
        // [4, 8] give [0, 8].
        final Interval i = mergeRange(a, b);
        return overlapsOnAxes(basisC, iA, iB, i);
    }

    @Override
    public final Contact resolve(final Shape a, final Shape b) {
        final Structure aStructure = (Structure) a;
        final Shooter bShooter = (Shooter) b;
        structureBasis(aStructure, basisA);
        vectorBasis(bShooter.getAxis(), basisB);
        fillVertices(basisA, basisB, basisC);
        final Interval[] iA = aStructure.getEdgeRanges(true);
        final Interval[] iB = bShooter.getRanges();
        final Vec offset = aStructure.getOffset();
        final Interval i = mergeRange(a, b);
        Contact c = findContact(basisC, iA, iB, offset, i);
        // Contact is null when the shapes do not meet. Otherwise the structure is always first and
        // the shooter second, which the contact accessors below rely on when casting.
        if (c != null) {
            c.first = aStructure;
            c.second = bShooter;
        }
        return c;
    }

    private Interval mergeRange(final Shape a, final Shape b) {
        long min, max;
        Interval[] iA, iB;
        iA = a.getBounds();
        iB = b.getBounds();
        min = Math.min(iA[0].start, iB[0].start);
        max = Math.min(iA[0].end, iB[0].end);
        range.set(min, max);
        return range;
    }

    /**
     * Stores references into the bases, so the vertices change whenever the bases are refilled.
     */
    private static void fillVertices(Vec[] aBasis, Vec[] bBasis, Vec[] vertices) {
        // Shared edges
        vertices[0] = aBasis[0];
        vertices[1] = aBasis[1];

        // Shooter basis
        vertices[2] = bBasis[0];
    }

    public final Interval getContactRange(final Contact contact) {
        final Interval range;
        final Structure structure = (Structure) contact.first;
        final Shooter shooter = (Shooter) contact.second;
        range = rangeAt(structure.getPosition(), structure.getEdgeRanges(true), shooter.getRanges(), contact.entryTime, contact.exitTime);
        return range;
    }

    public final Vec getTarget(final Contact contact) {
        final Vec target;
        final Shooter shooter = (Shooter) contact.second;
        target = shooter.getAxis();
        return target;
    }

    public final Vec[] computeOffsets(final Contact contact) {
        final Vec[] offsets;
        final Structure structure = (Structure) contact.first;
        final Shooter shooter = (Shooter) contact.second;
        final int shooterIndex = shooter.getIndex();
        final Vec vector = contact.normal;
        final int structureIndex = contactSide(structure.getPosition(), structure.getWidth(), structure.getHeight(), contact.contactPoint);

        offsets = edgeOffsets(structure, vector, shooterIndex);

        Vec c;
        final Vec r = new Vec(shooter.getPosition(), structure.getPosition());
        c = vector.copy();

        // Flip the normal when it points away from the shooter.
        if (c.dot(r) < 0L) {
            c = c.scale(-1L);
        }

        final Vec adjusted = adjustOffset(structure, c, offsets[0], structureIndex);
        // Only the first edge offset is adjusted, and the second entry is always a new Vec.
        return new Vec[]{adjusted, new Vec()};
    }

    public final Interval computeRange(Shape aShape, Interval range, Vec intersection) {
        final Interval fsetRange;
        final Shooter shooter = (Shooter) aShape;
        // Clips against the shooter's first range and along its axis.
        fsetRange = clipRange(range, intersection, shooter.getRanges()[0], shooter.getAxis());
        return fsetRange;
    }

    public final boolean canStep(Shape aShape, Interval range, Vec intersection) {
        return false;
    }

    public final long[] getSpan(Shape aShape, Interval l, Interval m, Vec intersection) {
        return null;
    }

    public final Shape project(Shape aShape, Shape bShape) {
        return null;
    }
}
