package unnamed;

import android.graphics.Matrix;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes a Matrix as the array of its nine values (Matrix.getValues order) and reads it back with
 * setValues. A missing matrix is written and read as the identity, so a transform never gets a
 * null matrix.
 */
public class MatrixTypeAdapter extends TypeAdapter<Matrix> {

    @Override
    public void write(JsonWriter out, Matrix matrix) throws IOException {
        float[] values = new float[9];
        (matrix != null ? matrix : new Matrix()).getValues(values);
        out.beginArray();
        for (float value : values) {
            out.value(value);
        }
        out.endArray();
    }

    @Override
    public Matrix read(JsonReader in) throws IOException {
        Matrix matrix = new Matrix();
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return matrix;
        }
        float[] values = new float[9];
        in.beginArray();
        for (int i = 0; in.hasNext(); i++) {
            float value = (float) in.nextDouble();
            if (i < values.length) {
                values[i] = value;
            }
        }
        in.endArray();
        matrix.setValues(values);
        return matrix;
    }
}
