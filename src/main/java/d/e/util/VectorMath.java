/*
 * Provides small vector and matrix helpers over double arrays, several backed by Apache Commons
 * Math. Null or mismatched inputs mostly yield null, but dotProduct returns 0, which callers
 * cannot tell apart from a real zero product.
 */
package d.e.util;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.QRDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

public class VectorMath {

    public static double[] cross(double[] v1, double[] v2) {
        if (v1 == null || v2 == null) {
            return null;
        }

        if (v1.length != v2.length) {
            return null;
        }

        // For 2D vectors only the z component of the cross product is returned, in a one-element
        // array; e.g. (1,0) x (0,1) gives [1]. Lengths other than 2 or 3 return null.
        if (v1.length == 2) {
            return new double[]{v1[0] * v2[1] - v1[1] * v2[0]};
        }

        if (v1.length == 3) {
            return new double[]{
                    v1[1] * v2[2] - v1[2] * v2[1],
                    v1[2] * v2[0] - v1[0] * v2[2],
                    v1[0] * v2[1] - v1[1] * v2[0]
            };
        }

        return null;
    }

    public static double distance(double x1, double y1, double x2, double y2) {
        // Euclidean distance; e.g. from (0,0) to (3,4) it is 5.
        return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    public static double dotProduct(double[] v1, double[] v2) {
        if (v1 == null || v2 == null) {
            return 0;
        }

        if (v1.length != v2.length) {
            return 0;
        }

        ArrayRealVector d2 = new ArrayRealVector(v1);
        return d2.dotProduct(new ArrayRealVector(v2));
    }

    public static double[] multiplyMatrixVector(double[] v1, double[][] m2) {
        if (v1 == null || m2 == null) {
            return null;
        }

        // The length of v1 must equal the row count of m2. The output is the row vector v1 times m2
        // (entry i is v1 dotted with column i); m2 is square here.
        if (v1.length != m2.length) {
            return null;
        }

        RealVector m1 = new ArrayRealVector(v1);
        RealMatrix matrix = new Array2DRowRealMatrix(m2);
        // Example: v1 = [1,2] and m2 = [[0,1],[1,0]] give column dot products of 2 and 1, so the
        // result is [2,1].
        double[] out = new double[m2.length];
        for (int i = 0; i < m2.length; i++) {
            out[i] = m1.dotProduct(matrix.getColumnVector(i));
        }

        return out;
    }

    public static RealMatrix inverse(RealMatrix a) {
        // Inverts through a QR decomposition; the solver throws SingularMatrixException when a is
        // singular.
        QRDecomposition qrd = new QRDecomposition(a);
        RealMatrix b = qrd.getSolver().getInverse();
        return b;
    }

    public static double[] subtract(double[] v1, double[] v2) {
        if (v1 == null || v2 == null) {
            return null;
        }

        if (v1.length != v2.length) {
            return null;
        }

        // Subtracts v2 from v1 element by element into a new array, leaving both inputs unchanged.
        double[] out = new double[v1.length];
        for (int i = 0; i < v1.length; i++) {
            out[i] = v1[i] - v2[i];
        }

        return out;
    }

    public static double[] scale(double[] v1, double k) {
        if (v1 == null) {
            return null;
        }

        // Returns a new scaled array; an empty input yields an empty array.
        double[] out = new double[v1.length];
        for (int i = 0; i < v1.length; i++) {
            out[i] = v1[i] * k;
        }
        return out;
    }

    public static double[][] matrixInverse(double[][] a) {
        if (a == null) return null;
        // Null stays null, and an empty array gives a new empty one, because Array2DRowRealMatrix
        // rejects input with zero rows.
        if (a.length == 0) {
            return new double[0][];
        }
        return new Array2DRowRealMatrix(a).transpose().getData();
    }
}
