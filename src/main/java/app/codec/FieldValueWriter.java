/*
 * Writes named values in three forms, each call returning a writer so calls can be chained.
 */
package app.codec;

import java.io.IOException;

public interface FieldValueWriter {
	FieldValueWriter writeObject(FieldDescriptor fieldWriterAdapter, Object anyValue) throws IOException;
	FieldValueWriter writeInt(FieldDescriptor fieldWriterAdapter, int anyValue) throws IOException;
	FieldValueWriter writeLong(FieldDescriptor fieldWriterAdapter, long anyValue) throws IOException;

}
