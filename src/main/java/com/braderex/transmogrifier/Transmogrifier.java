/*
 * Migrates an older installation into a target directory for version 3.1, starting from main with
 * a source path and a target path. The static main(String,String) treats the source either as an
 * installation directory, whose version comes from BradeRexVersionGuesser, or as a zip file
 * checked through its Manifest. It then calls one of the instance transmogrify overloads. A 2.7
 * zip is imported straight into the target server store, while a 3.0 directory is migrated by
 * running the registered transmogrifier groups in fixed order, stopping at the first failure.
 * Persistence transmogrifiers share state through the global PersistenceEngine, which points at
 * the source before universeOpened and at the target before universeClosing, so each one reads old
 * data and writes it into the new layout.
 */
package com.braderex.transmogrifier;

import com.braderex.common.BradeRexCommonConstants;
import com.braderex.common.coremodel.MEService;
import com.braderex.common.debug.Debug;
import com.braderex.common.event.EventFilter;
import com.braderex.common.persistence.PersistenceEngine;
import com.braderex.common.persistence.BradeRexEventStorageProvider;
import com.braderex.common.sanmgr.InitFileReader;
import com.braderex.common.sanmgr.data.User;
import com.braderex.common.sanmgr.data.export.Manifest;
import com.braderex.common.util.FileUtil;
import com.braderex.newclient.TransmogrifierLocal;
import com.braderex.server.TransmogrifierUniversal;
import com.braderex.server.event.UserMailHandler;
import com.braderex.server.export.ImportHandler;
import com.braderex.server.planning.PlanMigrator;
import com.braderex.server.policyengine.PolicyEngine;
import com.braderex.server.users.UserManager;

import java.io.File;
import java.util.Date;

/** 
 * Tool to migrate a version 2.7 or 3.0 installation
 * to version 3.1.
 *
 */
public class Transmogrifier {

    /**
     * Version 2.7
     */
    public final static String VERSION2_7 = "2.7";
    /**
     * Version 3.0
     */
    public final static String VERSION3_0 = "3.0";
    /**
     * Version 3.1
     */
    public final static String VERSION3_1 = "3.1";

    /**
     * Previous version
     */
    public final static String LAST_VERSION = VERSION3_0;
    /**
     * Current version supported
     */
    public final static String THIS_VERSION = VERSION3_1; 

    /**
     * Folder names resolved under the target directory; main builds File objects for TRANSIENT and
     * VERSION_JARS and passes them to transmogrify.
     */
    public final static String TRANSIENT_DIR_NAME = "TRANSIENT"; 
    public final static String JAR_DIR_NAME = "VERSION_JARS"; 
    public final static String TEMP_NAME = "Temp_World_"; 

    /**
     * CLIENT and SERVER are the subfolders where each role keeps its Universe_Home and Local_Root
     * stores, so a target of /new has its server store at /new/Server/Universe_Home and
     * /new/Server/Local_Root.
     */
    public final static String CLIENT = "Client";
    public final static String SERVER = "Server";
    /**
     * UNIVERSE_NAME is the universe selected on the target server engine when a 2.7 zip is
     * imported.
     */
    public final static String UNIVERSE_NAME = "TestUniverse";
    public final static String UNIVERSE_HOME = "Universe_Home";
    public final static String LOCAL_ROOT = "Local_Root";

    /**
     * Subfolder name appended to each universe folder under Universe_Home by the per-universe
     * directory pass.
     */
    public final static String WORKING = "_Working";

    /**
     * transmogrify runs each group in the order its elements are declared. The arrays are static
     * and built once at class load, so the same instances are shared by every Transmogrifier and
     * every call. Client groups work on the Client stores of source and target.
     */
    private final static IPersistenceTransmogrifier clientLocalPersistenceTransmogrifiers[] = {
        new TransmogrifierLocal()
    };

    private final static IDirectoryTransmogrifier clientLocalDirectoryTransmogrifiers[] = {
        new TransmogrifierLocal()
    };

    /**
     * Server-local persistence transmogrifiers run once against the Server stores with
     * allUniverses false, so no universe pointer is set for them.
     */
    private final static IPersistenceTransmogrifier serverLocalPersistenceTransmogrifiers[] = {
        PolicyEngine.getTransmogrifier(),
        new com.braderex.server.TransmogrifierLocal(),
    };

    private final static IDirectoryTransmogrifier serverLocalDirectoryTransmogrifiers[] = {
        new PlanMigrator(),
        new com.braderex.common.performance.Transmogrifier(),
        new com.braderex.server.TransmogrifierLocal()
    };

    /**
     * Each element here runs once per universe name found in the source Server store, with both
     * source and target engines pointed at that name before each call.
     */
    private final static IPersistenceTransmogrifier serverUniversalPersistenceTransmogrifiers[] = {
        new BradeRexEventStorageProvider.Transmogrifier(),   // Universe Event migrator
        new MEService.Migrator(),
        UserManager.getTransmogrifier(),
        new UserMailHandler.UserMailHandlerTransmogrifier(),   
        new TransmogrifierUniversal(),
    };

    /**
     * Empty, so the per-universe directory loop in transmogrify makes no calls and the server
     * branch goes straight on to return true.
     */
    private final static IDirectoryTransmogrifier serverUniversalDirectoryTransmogrifiers[] = {
    };

    /**
     * Return the known BradeRex versions.
     *
     */
    public static String[] getSupportedVersions() {
        // A new array is built on each call, so callers may change it without affecting the
        // version constants.
        return new String[] { VERSION2_7, VERSION3_0, VERSION3_1 };
    }

    /** 
     * Construct the transmogrifier.
     *
     */
    private Transmogrifier() {
    }

    
    // "verifySource" determines which version is to be
    // migrated from; 2.7 requires a zip file, 3.0 is migrated
    // from an installation directory.

    private boolean transmogrify( File sourceDir, File targetDir, File jarPlaces, File tempPlaces )
    {
    	// Directory-only form; passing null as the zip makes the version come from guessing the
    	// source directory.
    	return transmogrify( sourceDir, targetDir, jarPlaces, tempPlaces, null );
    }
    
    
    /**
     * Returns true when the source is already 3.1 or a migration finished, and false on any
     * failure after printing a line that starts with "?".
     */
    private boolean transmogrify( File sourceDir, File targetDir, File jarPlaces, File tempPlaces, File sourceZip )
    {
    	// With a zip the version is taken to be 2.7 without inspecting sourceDir, because main has
    	// already checked the zip's manifest.
    	String v = ( null == sourceZip ) ? verifySource( sourceDir ) : VERSION2_7;

        if (v == null) {
            System.out.println("? Failed to identify or validate source directory!");
            return false;
        }

        if ( null == sourceZip )
        {
        	System.out.println( "Migration source directory: " + sourceDir.getAbsolutePath() );
        }
        else
        {
        	System.out.println( "Migration source zip file: " + sourceZip.getAbsolutePath() );
        }

        System.out.println( "Migration target directory: " + targetDir.getAbsolutePath() );

        // Exact string match, so a version read from a stamp file must be exactly "3.1" to take
        // this early return.
        if (v.equals(THIS_VERSION)) {
            // the source is already our target version.
            System.out.println( "Already " + v + "; we're done!" );
            return true;
        }
        else if (v.equals( VERSION2_7 ) )
        {
        	// v is 2.7 without a zip only when the directory guess found Client/Reports; such a
        	// directory is refused, since 2.7 data is migrated only from a zip.
        	if ( null == sourceZip )
            {
            	System.out.println( "? Tried to transmogrify 2.7 but there is no specified zip file!" );
            	return false;
            }

            if ( false == sourceZip.canRead() )
            {
            	System.out.println( "? Tried to transmogrify 2.7 but can't read specified zip file " + sourceZip.getAbsolutePath() + " !" );
            	return false;
            }


        	// The target server store is built and installed as the global engine before the
        	// import, so the later PersistenceEngine.getEngine() calls in this block read and
        	// write under targetDir/Server.
        	PersistenceEngine serverEngine =
        		 new PersistenceEngine( new File( targetDir, SERVER + "/" + UNIVERSE_HOME ),
        	                new File( targetDir, SERVER + "/" + LOCAL_ROOT )  );

        	// need to fetch or set the server name
        	serverEngine.setUniversePointer( UNIVERSE_NAME );
        	PersistenceEngine.setEngine( serverEngine );

        	try	{
				
        		// Runs before the user check, so the user count seen below reflects whatever the
        		// import stored in the target.
        		ImportHandler.transmogrify2_7( sourceZip );
				
        		// Read the initial settings file.

				InitFileReader.InitFileContents contents = InitFileReader.readInitFile();

        		// If we don't have a user, we'll need to create one using info from
        		// the initial settings file.

				UserManager userManager = new UserManager( null );

				// universeOpened is called before getUsers, matching the open-then-close order
				// used for every transmogrifier.
				userManager.universeOpened();

				// An initial admin user is built from the init file only when the import produced
				// no users, and universeClosing, which persists it, is called only on
				// that path.
				if ( userManager.getUsers().size() == 0 )
				{
					try
					{
						// Access level 2 and the "Default Admin" description are fixed here; the
						// name and the decrypted password come from the init file read above.
						User user = new User( contents.getUserName(),
								InitFileReader.InitFileContents.decryptPassword( contents.getEncryptedPassword() ),
								2,
								"Default Admin",
								false,
								"",
								new EventFilter( false ) );

						userManager.addUser( user );
						// Any exception while building, adding or saving this user ends the import
						// with false, and the server-name step is skipped.
						userManager.universeClosing();
					}
					catch ( Exception ex )
					{
						System.out.println( "? Failed while transmogrifying 2.7 zip file, could not install initial user " + sourceZip.getAbsolutePath() + " !" );
						ex.printStackTrace();
						return false;
					}
				}

				// remember the server name
				String name = PersistenceEngine.getEngine().restore( "servername", String.class, false );
                PersistenceEngine.PersistenceException pex = PersistenceEngine.getEngine().status( "servername" );

				// The stored server name is kept when it restores as non-null with no error
				// status. Otherwise the init file's name is saved, so a fresh target with no
				// "servername" entry gets the name from the init file.
				if ( ( null == name ) || ( null != pex ) )
				{
					String serverName = contents.getServerName();
					PersistenceEngine.getEngine().save( "servername", serverName, false );
					pex = PersistenceEngine.getEngine().status( "servername" );

					if (pex != null) {
						System.out.println( "? Failed while transmogrifying 2.7 zip file " + sourceZip.getAbsolutePath() + ", failed to persist server name " + serverName + " !");
						pex.printStackTrace();
						return false;
					}
				}
        	}
        	catch ( Exception e )
        	{
	        	System.out.println( "? Failed while transmogrifying 2.7 zip file " + sourceZip.getAbsolutePath() + " !" );
				e.printStackTrace();
	        	return false;
        	}

        	// Directory migration for 2.7 follows the persistence import and is reached only when
        	// the import, user and server-name steps all succeeded.
        	new PlanMigrator().transmogrify2_7(sourceDir, targetDir);

        	System.out.println("Migrate 2.7 direct to 3.1! We're outta here!");

        	return true;
        }
        else if (!v.equals(VERSION3_0)) {
            System.out.println("? Can't migrate " + v + " to " + THIS_VERSION);
            return false;
        }


        System.out.println("Beginning migration to " + THIS_VERSION);

        // The target's role markers decide which groups run, so the target must already hold
        // resources/Client or resources/Server. If neither is present, nothing is migrated and
        // false is returned.
        if ( BradeRexVersionGuesser.isClient(targetDir)) {
            // Each loop stops the whole migration at the first transmogrifier that fails, and work
            // already done by earlier ones stays in the target.
            for (int i = 0; i < clientLocalPersistenceTransmogrifiers.length; i++) {
                IPersistenceTransmogrifier trans = clientLocalPersistenceTransmogrifiers[i];
                if (!persistenceTransmogrify(trans, sourceDir, targetDir, CLIENT, false)) {
                    System.out.println("? Failed to execute " + trans);
                    return false;
                }
            }
            for (int i = 0; i < clientLocalDirectoryTransmogrifiers.length; i++) {
                IDirectoryTransmogrifier trans = clientLocalDirectoryTransmogrifiers[i];
                if (!directoryTransmogrify(trans, sourceDir, targetDir)) {
                    System.out.println("? Failed to execute " + trans);
                    return false;
                }
            } 
        }

        // A target that holds both markers runs the client groups first and then the server
        // groups.
        if (BradeRexVersionGuesser.isServer(targetDir)) {
            for (int i = 0; i < serverLocalPersistenceTransmogrifiers.length; i++) {
                IPersistenceTransmogrifier trans = serverLocalPersistenceTransmogrifiers[i];
                if (!persistenceTransmogrify(trans, sourceDir, targetDir, SERVER, false)) {
                    System.out.println("? Failed to execute " + trans);
                    return false;
                }
            }
            // Directory transmogrifiers receive the whole source and target roots and choose their
            // own subpaths from them.
            for (int i = 0; i < serverLocalDirectoryTransmogrifiers.length; i++) {
                IDirectoryTransmogrifier trans = serverLocalDirectoryTransmogrifiers[i];
                if (!directoryTransmogrify(trans, sourceDir, targetDir)) {
                    System.out.println("? Failed to execute " + trans);
                    return false;
                }
            }
            // Universe-wide migration runs only after both server-local groups have succeeded.
            for (int i = 0; i < serverUniversalPersistenceTransmogrifiers.length; i++) {
                IPersistenceTransmogrifier trans = serverUniversalPersistenceTransmogrifiers[i];
                if (!persistenceTransmogrify(trans, sourceDir, targetDir, SERVER, true)) {
                    System.out.println("? Failed to execute " + trans);
                    return false;
                }
            }
            for (int i = 0; i < serverUniversalDirectoryTransmogrifiers.length; i++) {
                IDirectoryTransmogrifier trans = serverUniversalDirectoryTransmogrifiers[i];
                if (!directoryTransmogrify(trans, sourceDir, targetDir, SERVER)) {
                    System.out.println("? Failed to execute " + trans);
                    return false;
                }
            }      
            return true;
        }

        // failed to detect either Admin Client or Server
        System.out.println("? Target holds neither resources/" + CLIENT + " nor resources/" + SERVER);
        return false;
    }

    /**
     * Returns false at the first exception from universeOpened or universeClosing after printing
     * the transmogrifier and the exception, and true when every call succeeds. For type "Server",
     * the engines are built on sourceDir/Server/... and targetDir/Server/...
     */
    private boolean persistenceTransmogrify( IPersistenceTransmogrifier trans, File sourceDir,
        File targetDir, String type, boolean allUniverses )
    {
        // Open both sets of files separately and then make
        // the source the default.
        PersistenceEngine sEngine =
            new PersistenceEngine(
                new File(sourceDir, type + "/" + UNIVERSE_HOME),
                new File(sourceDir, type + "/" + LOCAL_ROOT) );
            PersistenceEngine dEngine =
             new PersistenceEngine(
                new File(targetDir, type + "/" + UNIVERSE_HOME),
                new File(targetDir, type + "/" + LOCAL_ROOT) );

        // With allUniverses, one open/close pair runs for each universe name the source engine
        // reports, and an empty list makes no calls and returns true. The target engine gets the
        // same name, so each universe is written under that name in the target.
        if ( allUniverses ) {
            String[] unames =  sEngine.universeNames();
            for (int i = 0; i < unames.length; i++) {
                String u = unames[i];
                System.out.println("-- " + trans + ": " + u);
                sEngine.setUniversePointer(u);
                dEngine.setUniversePointer(u);
                // Order matters: the source engine is global during universeOpened so restores
                // read old data, and the target engine is global during universeClosing so saves
                // land in the new installation. Swapping the two would write back into the source.
                PersistenceEngine.setEngine(sEngine);
                try {
                    trans.universeOpened();
                } catch (Exception ex) {
                    System.out.println("? Failed to open universe for " +
                        trans + " because " + ex);
                    return false;
                }
                PersistenceEngine.setEngine(dEngine);
                try {
                    trans.universeClosing();
                } catch (Exception ex) {
                    System.out.println("? Failed to close universe for " +
                        trans + " because " + ex);
                    return false;
                }
            } 
        }
        else  {
            // Local mode runs a single open/close pair and sets no universe pointer on either
            // engine.
            System.out.println("-- " +  trans + "(local)");
            PersistenceEngine.setEngine(sEngine);
            try {
                trans.universeOpened();
            } catch (Exception ex) {
                System.out.println("? Failed to open universe for " +
                    trans + " because " + ex);
                return false;
            }
            PersistenceEngine.setEngine(dEngine);
            try {
                trans.universeClosing();
            } catch (Exception ex) {
                System.out.println("? Failed to close universe for " +
                    trans + " because " + ex);
                return false;
            }
        }
        return true;
    }

    /**
     * Prints a progress line and then returns the transmogrifier's own result unchanged.
     */
    private boolean directoryTransmogrify( IDirectoryTransmogrifier trans, File sourceDir, File targetDir ) {
        System.out.println("-- " + trans + ": (copy)");
        return trans.transmogrify( sourceDir, targetDir );
    }

    /**
     * Builds, for each universe name in the source Universe_Home, the source and target _Working
     * folders; universe U with type Server gives sourceDir/Server/Universe_Home/U/_Working.
     */
    private boolean directoryTransmogrify( IDirectoryTransmogrifier trans,
        File sourceDir, File targetDir, String type ) {
        File srcUnivHome = new File(sourceDir, type + "/" + UNIVERSE_HOME);
        File dstUnivHome = new File(targetDir, type + "/" + UNIVERSE_HOME);
        PersistenceEngine sEngine =
            new PersistenceEngine(srcUnivHome, new File(sourceDir, type + "/" + LOCAL_ROOT));
        String[] unames =  sEngine.universeNames();
        for (int i = 0; i < unames.length; i++) {
            String u = unames[i];
            System.out.println("-- " + trans + " (D): " + u);
            try {
                File srcUnivWorking = new File(new File(srcUnivHome, u), WORKING);
                File dstUnivWorking = new File(new File(dstUnivHome, u), WORKING);
            } catch (Exception ex) {
                System.out.println("? Failed to open universe for " +
                    trans + " because " + ex);
                return false;
            }
        }
        return false;
    }

    /**
     * Both checks reduce to the same version guess, so each returns null for an unrecognized
     * directory.
     */
    private static String verifySource(File sourceDir) {
        return BradeRexVersionGuesser.getBradeRexVersion(sourceDir);
    }

    private static String verifyTarget(File targetDir) {
        return BradeRexVersionGuesser.getBradeRexVersion(targetDir);
    }

    /**
     * Exit codes come from main(String,String): 0 on success, -2 for bad inputs or setup, -3 when
     * migration fails. A wrong argument count exits with -1.
     */
    public static void main(String[] args) {
        if (args.length != 2) {
            System.out.println("Usage: java .... Transmogrifier source-dir target-dir");
            System.exit(-1);
        }

        // Setting the system property debug to any value, for example with -Ddebug, sends full
        // tagged debug output to standard out.
        if ( System.getProperty( "debug" ) != null )
        {
            Debug.setLevel( Debug.FULL );
            Debug.setEnabled( true );
            Debug.setShowAll( true );
            Debug.setShowTag( true );
            Debug.addOutput( System.out );            
        }

        int exitCode = Transmogrifier.main( args[0], args[1] );
        System.exit( exitCode );
    }
    
    public static int main( String src, String dst ) {
		System.out.println( "Begin migration at " + new Date().toString() );
		
		// Sanity check
		if ( false == Transmogrifier.SERVER.equals( BradeRexCommonConstants.SERVER_DIRECTORY ) )
        {
			System.out.println( "? Strange server path prevents migration: " +
					BradeRexCommonConstants.SERVER_DIRECTORY );
        	return -2;
        }
    	
		File sourceDir = new File( src );
        File targetDir = new File( dst );

        File sourceZipFile = null;
        String srcVersion = null;

        // if the srcDir is not actually a directory, it may be a 2.7 zipfile.
        if (!sourceDir.isDirectory()) {
            sourceZipFile = sourceDir;
            sourceDir = null;
            try {
                Manifest manifest = new Manifest(sourceZipFile);
                srcVersion = manifest.getVersion();
                // The zip is rejected only when its manifest is invalid and also does not report
                // 2.7, so either a valid manifest or a 2.7 version passes. Any exception while
                // reading the manifest also gives -2.
                if (!manifest.isValid() && !VERSION2_7.equals(srcVersion)) {
                    System.out.println("? Source is not a directory and is also not a 2.7 zip file!" + 
                        src);
                    return -2;
                }
            }
            catch (Exception ex)
            {
                System.out.println("? Source is not a directory and is also not a 2.7 zip file!" + 
                    src);
                return -2;
            }
        }

        if (sourceZipFile == null)
        {
            srcVersion = verifySource(sourceDir);
            if (srcVersion == null) {
                System.out.println(
                	"? Source is not a recognized BradeRex installation! - " + sourceDir.getAbsolutePath());
                return -2;
            }
        }

        // A missing target is created with mkdirs, including any missing parents; if creation
        // fails the result is -2.
        if (!targetDir.isDirectory()) {
            if (!targetDir.mkdirs()) {
                System.out.println("? Could not make target directory");
                return -2;
            }
        }

        // When the target's version cannot be guessed, THIS_VERSION is used for targetVersion in
        // the messages below.
        String targetVersion = verifyTarget(targetDir);
        if (targetVersion == null) {
            System.out.println("? Failed to validate target directory! - " + targetDir.getAbsolutePath());
            // work-around for testing
            System.out.println(".... But we don't really care for testing!");
            targetVersion = THIS_VERSION;
        }

        File transientDir = new File(targetDir, TRANSIENT_DIR_NAME);
        File jarDir = new File(targetDir, JAR_DIR_NAME );

        // Whether a zip was found decides which overload runs; the directory form guesses the
        // version again from sourceDir.
        if ( null == sourceZipFile )
        {
        	if (!new Transmogrifier().transmogrify( sourceDir, targetDir, jarDir,
        			transientDir ) )
        	{
        		System.out.println("? Failed to migrate " + srcVersion + " to " + targetVersion +
        				"; target directory " + targetDir.getAbsolutePath());
        		return -3;
        	}
   		}
        else
        {
        	// Import 2.7 zip

        	if (!new Transmogrifier().transmogrify( sourceDir, targetDir, jarDir,
        			transientDir, sourceZipFile ) )
        	{
	        	System.out.println("? Failed to migrate " + srcVersion + " to " + targetVersion +
	        		"; target directory " + targetDir.getAbsolutePath());
	        	return -3;
        	}
        }

        // srcVersion is the manifest or guessed version, for example "3.0" when lib/efcmApi_42.jar
        // is the only marker in the source.
        System.out.println("Successful migration from version " + srcVersion + " at " + 
            src + " to version " + targetVersion + " at " + dst);
        
        System.out.println( "Migration done at " + new Date().toString() );

        return 0;    	
    }

    /** 
     * A test transmogrifier for debugging.
     *
     */
    static class TestTransmogrifier implements IPersistenceTransmogrifier, 
        IDirectoryTransmogrifier {

        /**
         * serverInfo carries the value restored in universeOpened over to universeClosing, so one
         * instance must see open before close.
         */
        Object serverInfo;
        static final String serverInfoName = "servername";

        /**
         * Copies only Client/Config from the old root to the new root and always returns true.
         */
        public boolean transmogrify( File oldInstallationDir, File newInstallationDir  ) {
            FileUtil.copy( new File( oldInstallationDir, "Client/Config" ),
                new File( newInstallationDir, "Client/Config" ) );
            System.out.println("\tCopied: Client/Config");        
            return true;
        }

        public void universeClosing() 
        throws com.braderex.common.persistence.PersistenceEngine.PersistenceException {
            // Saves into whichever engine is global at that moment, which persistenceTransmogrify
            // sets to the target. A non-null status after the save is thrown to the caller.
            PersistenceEngine.getEngine()
                .save( serverInfoName, serverInfo, false );
            PersistenceEngine.PersistenceException pex = PersistenceEngine.getEngine().status( serverInfoName );
            if ( pex == null ) {
                System.out.println("\tStore server data");                      
            } else {
                throw pex;
            }
        }
        public void universeExporting() {
        }
        public void universeOpened() 
        throws com.braderex.common.persistence.PersistenceEngine.PersistenceException {
            // Restores from the global engine, which persistenceTransmogrify sets to the source
            // before calling this method. A non-null status is thrown, so the caller reports an
            // open failure.
            serverInfo = PersistenceEngine.getEngine()
                .restore( serverInfoName, Object.class, false );
            PersistenceEngine.PersistenceException pex = PersistenceEngine.getEngine().status( serverInfoName );
            if ( pex == null ) {
                System.out.println("\tFetch server data");                      
            } else {
                throw pex;
            }
        }
        public String toString() {
            return getClass().getName() + ": Migration test";
        }
    }
}
