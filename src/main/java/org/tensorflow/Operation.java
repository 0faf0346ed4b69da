/*
 * Pairs a native operation handle with its Graph. Each query that reads from the graph takes a
 * reference through b.z(), makes the native call while holding it, and closes it in finally even
 * if the call throws. The dtype, name, shape and type queries and the handle comparison in equals
 * all follow this pattern.
 */
package org.tensorflow;

import j.g.DataType2;
import j.g.Output;

public final class Operation {
    public final Graph b;
    /**
     * Native operation handle, which both equals and hashCode rely on.
     */
    public final long a_4;

    public Operation(Graph graph, long handle) {
        this.b = graph;
        this.a_4 = handle;
    }

    public static native int dtype(long graphHandle, long opHandle, int outputIndex);

    public static native String name(long opHandle);

    public static native long[] shape(long graphHandle, long opHandle, int outputIndex);

    public static native String type(long opHandle);

    public DataType2 a(int outputIndex) {
        Graph.b_2 ref = this.b.z();
        try {
            return DataType2.fromNative(dtype(ref.c(), this.a_4, outputIndex));
        } finally {
            ref.close();
        }
    }

    public long b() {
        // Returns the raw handle without taking a graph reference.
        return this.a_4;
    }

    public String c() {
        Graph.b_2 ref = this.b.z();
        try {
            return name(this.a_4);
        } finally {
            ref.close();
        }
    }

    public <T> Output<T> d(int outputIndex) {
        // The index is not validated here.
        return new Output<>(this, outputIndex);
    }

    public long[] e(int outputIndex) {
        Graph.b_2 ref = this.b.z();
        try {
            return shape(ref.c(), this.a_4, outputIndex);
        } finally {
            ref.close();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Operation)) {
            return false;
        }
        Operation operation = (Operation) obj;
        // Operations from different Graph objects are never equal, even when they share a handle
        // value.
        if (this.b != operation.b) {
            return false;
        }
        Graph.b_2 ref = this.b.z();
        try {
            return this.a_4 == operation.a_4;
        } finally {
            ref.close();
        }
    }

    public String f() {
        Graph.b_2 ref = this.b.z();
        try {
            return type(this.a_4);
        } finally {
            ref.close();
        }
    }

    @Override
    public int hashCode() {
        // Hashes only the handle, which stays consistent with equals because equal operations
        // share a handle.
        return Long.valueOf(this.a_4).hashCode();
    }

    @Override
    public String toString() {
        // Produces, for example, <Const 'input'> for an operation of type Const named input.
        return String.format("<%s '%s'>", f(), c());
    }
}
