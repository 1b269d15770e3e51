/*
 * Records files in the "document" table, reads and deletes those records by identifier, sorts
 * document records into media groups by extension, and performs local file operations. The
 * constructor calls createDBHandler(null) before any method uses cross_interface.db. Each database
 * method hands its result to the caller's callback instead of returning it. Records are built as
 * Entity objects with every value stored as a string.
 */
package general;

import com.google.common.io.Files;

import custom.cross.CrossInterface;

import general.interfaces.DBDeleteInterface;
import general.interfaces.DBGetInterface;
import general.interfaces.DatabaseInsertInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DocumentManager {

    private CrossInterface cross_interface;

    public DocumentManager(CrossInterface cross){
        this.cross_interface = cross;
        // Unlike SessionManager, this works on the passed CrossInterface itself rather than on the
        // result of newInstance().
        this.cross_interface.createDBHandler(null);
    }

    public void add(String file_path,final DatabaseInsertInterface databaseInterface){
        // Every record gets owner "1" and type "0"; the modification timestamp is stored as a
        // string too.
        int owner = 1;
        Entity document = new Entity();
        document.setString("owner",owner+"");
        document.setString("type","0");
        document.setString("source",file_path);
        // Guava splits the path, so "/a/b/photo.JPG" gives extension "JPG" and filename "photo"; a
        // name without a dot gives an empty extension.
        String ext = Files.getFileExtension(file_path);
        String filename = Files.getNameWithoutExtension(file_path);
        document.setString("filename",filename);
        document.setString("extension",ext);
        CustomDate date = new CustomDate(new Date());
        document.setString("modified",date.getDateAsTimeStamp()+"");

        // The column list comes from Config.getDocumentFieldsInsert(), and the insert result goes
        // to databaseInterface.
        this.cross_interface.db.table("document").fields(Config.getDocumentFieldsInsert()).insert(document,databaseInterface);

    }

    public void delete(String document_identifier,DBDeleteInterface dbDeleteInterface){
        this.cross_interface.db.table("document").where("identifier=?",new String[]{document_identifier}).delete(dbDeleteInterface);
    }

    public void get(String document_identifier,DBGetInterface dbGetInterface){
        this.cross_interface.db.table("document").fields(Config.getDocumentFields()).where("identifier=?",new String[]{document_identifier+""}).get(dbGetInterface);
    }

    /**
     * Returns four lists in fixed order (images, audio, video, other), and callers index them by
     * position. An empty input gives four empty lists.
     */
    public List<List<Entity>> splitByType(List<Entity> documents){
        List<List<Entity>> splits = new ArrayList<>();
        List<Entity> images = new ArrayList<>();
        List<Entity> audio = new ArrayList<>();
        List<Entity> video = new ArrayList<>();
        List<Entity> docs = new ArrayList<>();
        String[] image_ext = Config.getImagesExtensions();
        String[] audio_ext = Config.getAudioExtensions();
        String[] video_ext = Config.getVideoExtensions();
        Config.getDocumentsExtensions();

        for(int i=0;i<documents.size();i++){
            Entity file = documents.get(i);
            String ext = file.getString("extension");

            // Checks run in this order, so an extension listed in more than one Config array lands
            // in the first matching group. Matching uses equals, which is case-sensitive, so "JPG"
            // matches only if "JPG" itself is listed.
            if( Arrays.asList(image_ext).indexOf(ext) >= 0 ){
                images.add(file);
            }
            else if( Arrays.asList(audio_ext).indexOf(ext) >= 0 ){
                audio.add(file);
            }
            else  if( Arrays.asList(video_ext).indexOf(ext) >= 0 ){
                video.add(file);
            }
            else{
                docs.add(file);
            }
        }
        splits.add(images);
        splits.add(audio);
        splits.add(video);
        splits.add(docs);
        return splits;
    }

    /**
     * mkdirs also creates any missing parent folders, and an existing folder is left untouched.
     */
    public void mkdir(String source){
        File folder = new File(source);
        if(!folder.exists()){
            folder.mkdirs();
        }
    }

    /**
     * File.renameTo signals failure by returning false rather than by throwing.
     */
    public void moveFile(String inputPath,String outputPath){
        File old = new File( inputPath );
        old.renameTo( new File(outputPath) );
    }

    /**
     * Path and name are joined with no separator, so inputPath must end with one, as in "/tmp/"
     * plus "a.txt".
     */
    private void deleteFile(String inputPath, String inputFile){
        try {
            new File(inputPath + inputFile).delete();
        }
        catch (Exception ex){

        }
    }

    /**
     * Creates outputPath if needed, then streams the file across in 1024-byte chunks. Both paths
     * are joined directly with inputFile, so each must end with a separator.
     */
    private void copyFile(String inputPath, String inputFile, String outputPath) {

        InputStream in;
        OutputStream out;
        try {

            //create output directory if it doesn't exist
            File dir = new File (outputPath);
            if (!dir.exists())
            {
                dir.mkdirs();
            }

            in = new FileInputStream(inputPath + inputFile);
            out = new FileOutputStream(outputPath + inputFile);

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of file; only the count actually read is written, because the
            // last chunk is usually partial.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            // write the output file
            out.flush();
            out.close();

        }  catch (FileNotFoundException fnfe1) {

        }  catch (Exception e) {

        }

    }

}
