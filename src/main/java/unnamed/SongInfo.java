/*
 * Holds one song's tag fields and serialises them with DataOutputStream. The setters for title,
 * artist and album replace null or empty input with a fixed default from ResourceKeys, and
 * getGenreName maps the genre index to a name. writeTo and readFrom use the same order: five UTF
 * strings, then track number, disc number and genre index as ints. toBytes wraps writeTo to
 * produce a byte array.
 */
package unnamed;

import com.tencent.mqqmusic.ResourceKeys;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SongInfo implements Encodable {
   private String title;
   private String artist;
   private String album;
   private String comment;
   private String year;
   private int trackNumber = -1;
   private int discNumber = -1;
   private int genreIndex = -1;

   public SongInfo() {
      this.title = ResourceKeys.defaultTitle;
      this.artist = ResourceKeys.defaultArtist;
      this.album = ResourceKeys.defaultAlbum;
   }

   /**
    * Indices 0 to 17 have fixed bilingual names. The unset value -1, 18 and any other value fall
    * to the default name.
    */
   public final String getGenreName() {
      String name;
      switch(this.genreIndex) {
      case 0:
         name = "Blues-蓝调";
         break;
      case 1:
         name = "ClassicRock-古典摇滚";
         break;
      case 2:
         name = "Country-乡村";
         break;
      case 3:
         name = "Dance-舞曲";
         break;
      case 4:
         name = "Disco-的士高";
         break;
      case 5:
         name = "Funk";
         break;
      case 6:
         name = "Grunge-碾核摇滚";
         break;
      case 7:
         name = "Hip-Hop-嘻哈";
         break;
      case 8:
         name = "Jazz-爵士";
         break;
      case 9:
         name = "Metal-金属";
         break;
      case 10:
         name = "NewAge-新世纪";
         break;
      case 11:
         name = "Oldies-怀旧";
         break;
      case 12:
         name = "Other-其他";
         break;
      case 13:
         name = "Pop-流行";
         break;
      case 14:
         name = "R&B-节奏布鲁斯";
         break;
      case 15:
         name = "Rap-饶舌";
         break;
      case 16:
         name = "Reggae-雷鬼";
         break;
      case 17:
         name = "Rock-摇滚";
         break;
      default:
         name = "未知风格流派";
      }

      return name;
   }

   public final String getTitle() {
      return this.title;
   }

   public final void setTitle(String title) {
      if(title == null || title.equals("")) {
         // A null or empty title gets blankTagTitle, not the defaultTitle that the constructor
         // uses.
         title = ResourceKeys.blankTagTitle;
      }

      this.title = title;
   }

   public final String getArtist() {
      return this.artist;
   }

   public final void setArtist(String artist) {
      if(artist == null || artist.equals("")) {
         artist = ResourceKeys.defaultArtist;
      }

      this.artist = artist;
   }

   public final String getAlbum() {
      return this.album;
   }

   public final void setAlbum(String album) {
      if(album == null || album.equals("")) {
         album = ResourceKeys.defaultAlbum;
      }

      this.album = album;
   }

   public final void setComment(String comment) {
      this.comment = comment;
   }

   public final void setYear(String year) {
      if(this.title == null || this.title.equals("")) {
         this.title = ResourceKeys.blankTagTitle;
      }

      this.year = year;
   }

   public final void setTrackNumber(int trackNumber) {
      this.trackNumber = trackNumber;
   }

   public final void setDiscNumber(int discNumber) {
      this.discNumber = discNumber;
   }

   public final void setGenreIndex(int genreIndex) {
      // Negative input becomes 18, which getGenreName treats as unknown.
      if(genreIndex < 0) {
         genreIndex = 18;
      }

      this.genreIndex = genreIndex;
   }

   /**
    * Reads raw values in writeTo's order with no defaults applied, so a stored empty string comes
    * back empty rather than as the default text.
    */
   public final void readFrom(DataInputStream in) throws IOException {
      this.title = in.readUTF();
      this.artist = in.readUTF();
      this.album = in.readUTF();
      this.comment = in.readUTF();
      this.year = in.readUTF();
      this.trackNumber = in.readInt();
      this.discNumber = in.readInt();
      this.genreIndex = in.readInt();
   }

   public final byte[] toBytes() {
      ByteArrayOutputStream bytes = null;
      DataOutputStream data = null;

      try {
         bytes = new ByteArrayOutputStream();
         data = new DataOutputStream(bytes);
         this.writeTo(data);
         // Returns null if writing fails, for example when a string's encoded form exceeds the
         // 65535 bytes that writeUTF allows.
         return bytes.toByteArray();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // Each close has its own try, so a failure closing one stream still lets the other close.
         try {
            if(bytes != null) {
               bytes.close();
            }
         } catch (Exception closeError) {
            ;
         }

         try {
            if(data != null) {
               data.close();
            }
         } catch (Exception closeError) {
            ;
         }

      }

      return null;
   }

   public final void writeTo(DataOutputStream out) throws IOException {
      // Null strings are written as empty so that writeUTF does not throw. After a round trip they
      // read back as empty strings, not null.
      if(this.title == null) {
         out.writeUTF("");
      } else {
         out.writeUTF(this.title);
      }

      if(this.artist == null) {
         out.writeUTF("");
      } else {
         out.writeUTF(this.artist);
      }

      if(this.album == null) {
         out.writeUTF("");
      } else {
         out.writeUTF(this.album);
      }

      if(this.comment == null) {
         out.writeUTF("");
      } else {
         out.writeUTF(this.comment);
      }

      if(this.year == null) {
         out.writeUTF("");
      } else {
         out.writeUTF(this.year);
      }

      // Unset numbers stay -1 in the stream.
      out.writeInt(this.trackNumber);
      out.writeInt(this.discNumber);
      out.writeInt(this.genreIndex);
   }
}
