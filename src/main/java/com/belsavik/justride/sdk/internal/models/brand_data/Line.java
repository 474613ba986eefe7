/*
 * Immutable model of a line: id, name, an optional list of station ids, a sub-brand, and flags for
 * virtual lines and for lines ignored in reachability. Instances are created only through the
 * nested Builder. The Builder takes id and name up front and accepts the other fields optionally.
 * On build, it turns a missing sub-brand into StringUtils.getNonNullString's result and turns null
 * flags into false. equals and hashCode cover all six fields.
 */
package com.belsavik.justride.sdk.internal.models.brand_data;

import com.belsavik.justride.sdk.helpers.ImmutableLists;
import com.belsavik.justride.sdk.helpers.StringUtils;

import java.util.List;

public class Line {

    private final Integer id;
    private final String name;
    private final List<Integer> stations;
    private final String subBrand;
    private final boolean ignoreForReachability;
    private final boolean virtualLine;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Line line = (Line) o;
        // The primitive flags are compared first; id, name and subBrand follow with plain equals,
        // so they must be non-null on this instance.
        if (ignoreForReachability != line.ignoreForReachability) {
            return false;
        }
        if (virtualLine != line.virtualLine) {
            return false;
        }
        if (!id.equals(line.id)) {
            return false;
        }
        if (!name.equals(line.name)) {
            return false;
        }
        // stations may be null. Two lines with null station lists are equal, and a null list never
        // equals a non-null list, even an empty one.
        if (stations != null ? !stations.equals(line.stations) : line.stations != null) {
            return false;
        }
        return subBrand.equals(line.subBrand);
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Integer> getStations() {
        return stations;
    }

    public String getSubBrand() {
        return subBrand;
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + name.hashCode();
        // A null station list contributes 0, which matches the null handling in equals.
        result = 31 * result + (stations != null ? stations.hashCode() : 0);
        result = 31 * result + subBrand.hashCode();
        result = 31 * result + (ignoreForReachability ? 1 : 0);
        result = 31 * result + (virtualLine ? 1 : 0);
        return result;
    }

    public boolean isIgnoreForReachability() {
        return ignoreForReachability;
    }

    public boolean isVirtualLine() {
        return virtualLine;
    }

    /**
     * Private, so Builder.build is the only way to create a Line. subBrand and the flags arrive
     * here already normalised by build.
     */
    private Line(Integer id,
            String name,
            List<Integer> stations,
            String subBrand,
            boolean ignoreForReachability,
            boolean virtualLine) {
        this.id = id;
        this.name = name;
        // The list goes through ImmutableLists.nullableCopyOf; the null checks in equals and
        // hashCode allow the result to be null.
        this.stations = ImmutableLists.nullableCopyOf(stations);
        this.subBrand = subBrand;
        this.ignoreForReachability = ignoreForReachability;
        this.virtualLine = virtualLine;
    }

    /**
     * Collects line fields before construction. id and name come through the constructor, while
     * every other field starts as null until its setter is called. Setters return this so calls
     * can be chained.
     */
    public static class Builder {

        private Integer id;
        private String name;
        private List<Integer> stations;
        private String subBrand;
        /**
         * Boxed so that "never set" is representable. build collapses null to false.
         */
        private Boolean ignoreForReachability;
        private Boolean virtualLine;

        public Builder(Integer id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Boolean.TRUE.equals yields true only for TRUE, so an unset or null flag becomes false.
         * For example, setVirtualLine(null) produces a line whose isVirtualLine is false. build
         * can be called more than once, and each call returns a new Line from the current
         * settings.
         */
        public Line build() {
            return new Line(id,
                    name,
                    stations,
                    StringUtils.getNonNullString(subBrand),
                    Boolean.TRUE.equals(ignoreForReachability),
                    Boolean.TRUE.equals(virtualLine));
        }

        public Builder setIgnoreForReachability(Boolean ignoreForReachability) {
            this.ignoreForReachability = ignoreForReachability;
            return this;
        }

        /**
         * Stores the caller's list reference as given; it is passed to
         * ImmutableLists.nullableCopyOf only when build runs.
         */
        public Builder setStations(List<Integer> stations) {
            this.stations = stations;
            return this;
        }

        public Builder setSubBrand(String subBrand) {
            this.subBrand = subBrand;
            return this;
        }

        public Builder setVirtualLine(Boolean virtualLine) {
            this.virtualLine = virtualLine;
            return this;
        }
    }
}
