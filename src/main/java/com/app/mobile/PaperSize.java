/*
 * Lists paper sizes, each paired with a numeric code, which are shown as readable names and passed
 * between components as Parcelables.
 */
package com.app.mobile;

import android.os.Parcel;
import android.os.Parcelable;

public enum PaperSize implements Parcelable
{

   AUTO(-1),

   CUSTOM(0),

   LETTER(1),

   LEGAL(5),

   EXECUTIVE(7),

   A4(9),

   A5(11),

   B5(13),

   ENV_10(20),

   ENV_DL(27),

   ENV_C6(31),

   JAPANESE_POSTCARD(43),
   A6(70),
   DBL_JAPANESE_POSTCARD_ROTATED(82);

   public final int code;

   PaperSize(int code)
   {
      this.code = code;
   }

   @Override
   public final int describeContents()
   {
      return 0;
   }

   @Override
   public final String toString()
   {
      // Underscores become spaces, and then only the first letter stays upper case: ENV_10 gives
      // "Env 10" and JAPANESE_POSTCARD gives "Japanese postcard".
      String sizeNameMixedCase = super.toString();
      String sizeNameCamelCase = sizeNameMixedCase.replace('_', ' ');

      String output;

      if (sizeNameCamelCase.length() == 0)
         output = "";
      else if (sizeNameCamelCase.length() == 1)
         output = sizeNameCamelCase.toUpperCase();
      else
         output = sizeNameCamelCase.substring(0, 1).toUpperCase()
           + sizeNameCamelCase.substring(1).toLowerCase();

      return output;
   }

   @Override
   public final void writeToParcel(Parcel dst, int flags)
   {
      // Writes the ordinal rather than code, so the parcelled value shifts if constants are
      // reordered or inserted.
      dst.writeInt(ordinal());
   }

   public static final Creator<PaperSize> CREATOR = new ToolbarModeCreator();
}
