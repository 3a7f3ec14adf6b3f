/*
 * Parses a line-based actions file into a PatchInv that holds an ordered list of components, each
 * carrying the copy, jar, archive and make actions listed under it. getPatchInventory sets the
 * shared ORACLE_HOME and skips the first line. It then alternates between parseComponent for a
 * component's opening line and parseAction for each following line until endOfComponent sees that
 * component's closing tag, and stops at the closing oneoff_actions line. Action constructors
 * rewrite slash-separated paths into platform form, and the action getters prefix them with
 * ORACLE_HOME, so the home must be set before any action is built.
 */
package lornetia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.oii.oiii.OiiiInstallAreaControl;

public class PatchInv {

	private static final String FIRST_LINE = "<oneoff_actions>";
	private static final String LAST_LINE = "</oneoff_actions>";
    /**
     * Shared by every PatchInv and every action. Action getters use it as a plain string prefix,
     * so paths are built by concatenation, not by File joining.
     */
    private static String ORACLE_HOME = null;
    /**
     * Separator used inside the actions file; action constructors split on it, and
     * getJavaClassEntryInsideJar produces it for jar entries.
     */
    public static final String XML_FILE_SEPARATOR = "/";
     
    public static void setOracleHome(String oh) {
        ORACLE_HOME = oh;
    }
	public static final String FILE_SEPARATOR = File.separator;
	
	/**
	 * PatchComponent objects in the order they were added.
	 */
	private Vector components;
	
	public PatchInv(){
		
		components = new Vector();
	}
	
	/**
	 * Copies the components into a new array in insertion order; an empty inventory gives a
	 * zero-length array.
	 */
	public PatchComponent[] getComponents(){
		int size = components!=null ? components.size() : 0;
		PatchComponent[] results = new PatchComponent[size];
		for(int i=0; i<size; i++){	
			results[i] = (PatchComponent)components.get(i);
		}
		
		return results;
	}
	
	/**
	 * Null components are dropped without notice.
	 */
	public void addComponent(PatchComponent component){
		if(component != null){
			components.addElement(component);
		}
	}
	
	public class BugToFix{		
		String bugNumber;
		String bugDescription;
	};
	
	/**
	 * A file touched by a patch, either copied directly or held inside an archive or jar.
	 */
	public static class PatchedFile{  
		String parentFile;
		String childFile;
		String type;                // "copy" or "archive or jar"
		String modifiedObject;      // child for copy action, parent + child for jar/archive action 
        
		   /**
		    * Copy form: parentFile joins parent and file with the platform separator, and the
		    * modified object is just the child. Example on a slash system: ("/a", "b", "c") gives
		    * parentFile "/a/b" and modifiedObject "c".
		    */
		   public PatchedFile(String parent, String file, String child){
			   parentFile = parent + FILE_SEPARATOR + file;
			   childFile = child;
			   type = "copy";
			   modifiedObject = childFile;
		   }
		
		   /**
		    * Archive or jar form: the modified object is parent and child concatenated with no
		    * separator in between, so "/lib/x.jar" and "/B.class" give "/lib/x.jar/B.class".
		    */
		   public PatchedFile(String parent, String file){
			   parentFile = parent;
			   childFile = file;
			   type = "archive or jar";
			   modifiedObject = parentFile + childFile;
		   }
		
	   public String  getModifiedObject(){
		   return modifiedObject;
	   }
	}
	
	//=============================================== inner classes ========
	public static class PatchComponent{
		String internalName;
		String version;
		boolean required;
        /**
         * Starts false and changes only through setMissing.
         */
        boolean missing;

		private Vector actions;
    				
		public PatchComponent(String name, String  version, boolean required){
			this.internalName = name;
			this.version = version;
			this.required = required;
		    actions = new Vector();		
            this.missing = false;
		}
				
		public String getName(){
			return internalName;
		}
				
		public boolean isRequired(){
			return required;
		}

        public boolean isMissing(){
            return missing;
        }

        public void setMissing(boolean _missing){
            missing = _missing;
        }
  		
		public String getVersion(){
			return version;
		}
		
		/**
		 * Returns the component's own Vector, so changes made by callers affect this component
		 * directly.
		 */
		public Vector getActions(){
			return actions;
		}
		public void addAction(PatchAction action){
			if(action != null){
				actions.addElement(action);
			}
		}
		public String toString() {
			StringBuffer sb = new StringBuffer("Component: [");
			sb.append("name=");
			sb.append(this.internalName);
			sb.append(", version=");
			sb.append(this.version);
			sb.append(", required=");
			sb.append(this.required);
			sb.append(", missing=");
			sb.append(this.missing);
			sb.append("]");
			return sb.toString();			
		}
	}
	
	/**
	 * Non-static inner class, so each action needs an enclosing PatchInv instance. Its
	 * constructors are private, so only classes nested in PatchInv can extend it.
	 */
	public abstract class PatchAction{
		
		protected String name;          // child without path 
		protected String path;          // parent or child without 'name'
		protected String fileLocInPatch;
		private PatchAction()
		{}
		/**
		 * Rewrites path and fileLocInPatch from slash-separated to platform form by prefixing each
		 * token with FILE_SEPARATOR. This also collapses repeated slashes and drops a trailing
		 * one, so "lib//x.jar/" becomes "/lib/x.jar" on Unix, and an empty string stays empty.
		 */
		private PatchAction(String name, String path, String fLoc){
			this.name = name;
			this.path = path;
			this.fileLocInPatch = fLoc;
			{
				StringTokenizer tzer = new StringTokenizer(path, XML_FILE_SEPARATOR);
				StringBuffer sb = new StringBuffer();
				while (tzer.hasMoreTokens()) {
					String p = tzer.nextToken();
					sb.append(FILE_SEPARATOR); sb.append(p);
				}
				this.path = sb.toString();
			}
			{
				StringTokenizer tzer = new StringTokenizer(fileLocInPatch, XML_FILE_SEPARATOR);
				StringBuffer sb = new StringBuffer();
				while (tzer.hasMoreTokens()) {
					String p = tzer.nextToken();
					sb.append(FILE_SEPARATOR); sb.append(p);
				}
				this.fileLocInPatch = sb.toString();
			}
		}
		public String toString() {
			StringBuffer sb = new StringBuffer("[Unknown Action: ");
			sb.append("name="); sb.append(this.name);
			sb.append(", path="); sb.append(this.path);
			sb.append(", fileLoc="); sb.append(this.fileLocInPatch);
			sb.append("]");
			return sb.toString();
		}
		private String getName() { return name; }
		private String getPath() { return path; }
		private String getFileLocationInPatch() { return fileLocInPatch; }
	}
	
	public class CopyAction extends PatchAction{
		private static final String tag="<copy name=";
        private boolean newFile = false;

        /**
         * Asks the install-area control for a file-map entry keyed by the home and the full
         * in-patch location; no entry means the file is being installed for the first time. Any
         * exception yields false, the same result as an existing entry.
         */
        public boolean isNew(OiiiInstallAreaControl anOiiiInstallAreaControl) {
            boolean result=false;
            try {
                Object key = anOiiiInstallAreaControl.getFileMapFileEntry(PatchInv.ORACLE_HOME,
                                                                            PatchInv.ORACLE_HOME+fileLocInPatch);
                //key is null: this is the first time to install this file
                result=(key==null);
            } catch (Exception e) { }
            return(result);
        }

        /**
         * newFile is decided once, at construction, from the filesystem: it is true when
         * ORACLE_HOME plus the in-patch location does not exist. It only adds the "(N)" marker in
         * toString, and errors leave it false.
         */
        public CopyAction(String name, String path, String fLoc){
            super(name, path, fLoc);
            try {
                // check on filesystem:  if file does not exist then yes, this is a new file
                String dest = PatchInv.ORACLE_HOME + fileLocInPatch;
                File fd = new File(dest);
                if (!fd.exists()) {
                    newFile = true;
                }
            } catch (Exception e) {}
        }
		public String getParent(){
			return PatchInv.ORACLE_HOME + path;
		}		
		public String getChild(){
			return name;
		}
        /**
         * Example: home "/oh", path "/lib" and name "a.so" give "/oh/lib/a.so"; the base
         * constructor has already put a separator in front of path.
         */
        public String getCopyDestination() {
          return(PatchInv.ORACLE_HOME + path + FILE_SEPARATOR + name);
        }

        public String toString() {
            StringBuffer sb = new StringBuffer("[Copy Action: ");
            sb.append("file="); sb.append(this.name);
            sb.append(", OH path="); sb.append(this.path);
            sb.append(", fileLocInPatch="); sb.append(this.fileLocInPatch);
            if (newFile) sb.append(" (N)");
            sb.append("]");
            return sb.toString(); 
        }
	}
	
	public class JarAction extends PatchAction{
		private static final String tag="<jar name=";
		public JarAction(String name, String path, String fLoc){
			super(name, path, fLoc);
		}
        public String getParentDestination() { return(PatchInv.ORACLE_HOME + path + FILE_SEPARATOR + name); }
        /**
         * Strips the jar's own location from the in-patch location to get the entry inside the
         * jar. Example on Unix: path "/lib", name "x.jar" and location "/lib/x.jar/a/B.class" give
         * "a/B.class". If the prefix does not match, the location is returned unchanged, leading
         * separator included.
         */
        public String getJavaClassEntry() {
            String entry = fileLocInPatch;
            String parent_path = path + FILE_SEPARATOR + name + FILE_SEPARATOR;
            if (entry.startsWith(parent_path)) entry = entry.substring(parent_path.length());
            return(entry);                     // oracle/apps/qbb/admin/uidesign/eae/gb/NAME
        }
        public String getJavaClassEntryInsideJar() {
        // must put a regular forward slash even on Windows systems
            String entry = getJavaClassEntry();
            // Returns early when the platform separator is already a slash.
            if (FILE_SEPARATOR.equals(XML_FILE_SEPARATOR)) return(entry);
        // otherwise we need to convert whatever-system-file-separator to something else
            StringBuffer sb = new StringBuffer();
            // Only backslashes are replaced, so any other platform separator would pass through
            // unchanged.
            for (int i=0; i<entry.length(); i++) {
                char c = entry.charAt(i);
                if (c == '\\') c='/';
                sb.append(c);
            }
            return(sb.toString());
        }
		public String toString() {
			StringBuffer sb = new StringBuffer("[Jar Action: ");
			sb.append("jar file="); sb.append(this.name);
			sb.append(", OH path="); sb.append(this.path);
			sb.append(", class="); sb.append(this.fileLocInPatch);
			sb.append("]");
			return sb.toString(); 
		}
	}
	public class ArchiveAction extends PatchAction{
		private static final String tag="<archive name=";
		public ArchiveAction(String name, String path, String fLoc){
			super(name, path, fLoc);
		}
        public String getParentDestination() { return(PatchInv.ORACLE_HOME + path + FILE_SEPARATOR + name); }
        /**
         * Unlike the jar form, a matching prefix keeps a leading separator: path "/lib", name
         * "x.a" and location "/lib/x.a/b.o" give "/b.o". If the prefix does not match, the
         * location is returned unchanged.
         */
        public String getObjectFileEntry() {
            String entry = fileLocInPatch;
            String parent_path = path + FILE_SEPARATOR + name + FILE_SEPARATOR;
            if (entry.startsWith(parent_path)) return(FILE_SEPARATOR+entry.substring(parent_path.length()));  // NAME
            return(entry);
        }
		public String toString() {
			StringBuffer sb = new StringBuffer("Archive Action: [");
			sb.append("archive file="); sb.append(this.name);
			sb.append(", OH path="); sb.append(this.path);
			sb.append(", fileLocInPatch="); sb.append(this.fileLocInPatch);
			sb.append("]");
			return sb.toString();
		}
	}
	public class MakeAction extends PatchAction{
		private static final String tag="<make";
		/**
		 * After the base constructor runs, this drops the last character of name and the leading
		 * separator the base constructor added to path and fileLocInPatch. Example: path "a/b"
		 * becomes "/a/b" and then "a/b" again.
		 */
		public MakeAction(String name, String path, String fLoc){
			super(name, path, fLoc);
			this.name = this.name.substring(0,this.name.length()-1);
			this.path=this.path.substring(1,this.path.length());
			fileLocInPatch=fileLocInPatch.substring(1,fileLocInPatch.length());
		}
		public String toString() {
			StringBuffer sb=new StringBuffer("[Make Action: ");
			sb.append("OH path="); sb.append(this.name);
			sb.append(", make file="); sb.append(this.path);
			sb.append(", make target="); sb.append(this.fileLocInPatch);
			sb.append("]");
			return(sb.toString());
		}
	}
	
	// ==================================== static methods ======
	public static void debug(String s) { O2O.debug(s); } 

    /**
     * Turns FileNotFoundException into LorneTiaException; the caller owns the returned reader and
     * must close it.
     */
    public static BufferedReader openFile(String filePath)
    throws LorneTiaException{
		debug("openFile():");
        debug("filePath = " + filePath);
        File f = new File(filePath);

        FileReader fr = null;
        try{
            fr = new FileReader(f);
        } catch(FileNotFoundException fnfe) {
            debug("Can't find file " + filePath);

			LorneTiaException mye = new LorneTiaException();
			mye.setMessage(fnfe);
			throw mye;
        }
        
        BufferedReader br = new BufferedReader(fr);
        return br;
    }
    	
	public static String[] breakLine(String str)
	throws LorneTiaException{
        
        // Splits on whitespace. A valid line has the tag token followed by three attribute tokens;
        // the tag is discarded and the three attributes are returned in order.
        StringTokenizer st = new StringTokenizer(str);
        if( st.countTokens() != 4 ) {

            /*
                we have a problem because all non-terminating lines should be of
                the format:
                <tag> <attribute1=value1> <attribute2=value2>...
                
                however this line only has one tag AND NO attribute.. that's 
                strange! I'm going to return null so we can continue processing
                other lines
            */ 

            return null;
        }

        String internalName;
        String path;
        String fileLoc;
        
        try{
            st.nextToken(); // don't need tag kind
            internalName = st.nextToken();
            path = st.nextToken();
            fileLoc = st.nextToken();
        } catch(NoSuchElementException nsee){

			LorneTiaException mye = new LorneTiaException();
			mye.setMessage("Line not in expected XML format");
			mye.setMessage(nsee);
			throw mye;
        }
        
        String[] results = new String[3];
        results[0] = internalName;
        results[1] = path;
        results[2] = fileLoc;

        return results;
    }
    
	/**
	 * Takes the text after the first '=' and strips one character from each end, normally the
	 * quotes, so name="x.jar" gives x.jar. When the value contains ORACLE_HOME, the first fourteen
	 * characters are dropped instead. Because only the second token is kept, a value that contains
	 * '=' is cut off at that point.
	 */
	public static String getName(String findName)
	throws LorneTiaException{

        try{
		
            StringTokenizer st = new StringTokenizer(findName, "=");
            st.nextToken();
            String val = st.nextToken();
            if( val.indexOf("ORACLE_HOME") == -1 ) {
                return(val.substring(1,val.length()-1));
            } else { 
                return(val.substring(14,val.length()-1));
            }
        } catch(NoSuchElementException nsee){

			LorneTiaException mye = new LorneTiaException();
			mye.setMessage("Line not in expected XML format");
			mye.setMessage(nsee);
			throw mye;
        }
	}

	/**
	 * Same extraction as getName but without exception wrapping, so a token lacking '=' throws
	 * NoSuchElementException directly.
	 */
	public static String getPath(String findPath){
		
		StringTokenizer st = new StringTokenizer(findPath, "=");
		st.nextToken();
        String val = st.nextToken();
        if ( val.indexOf("ORACLE_HOME") != -1 ) {
            return(val.substring(14,val.length()-1));
        } else {
            return(val.substring(1,val.length()-1));
        }
	}
	
	/**
	 * Drops the first character and the last three, matching a final attribute that also closes
	 * the element: a="z"/> yields z.
	 */
	public static String getFileName(String findFileName){
		
		StringTokenizer st = new StringTokenizer(findFileName, "=");
		st.nextToken();
		String val = st.nextToken();
        return(val.substring(1,val.length()-3));
	}
	
    /**
     * Instance method because the action classes are inner classes that need this PatchInv.
     * Returns null for a null line, a line breakLine rejects, or a tag matching none of the four
     * prefixes. Attributes are parsed before the tag is checked, so a malformed attribute throws
     * even when the tag is unknown.
     */
    public PatchAction parseAction(String line) throws LorneTiaException {
		
        PatchAction result = null;
        
		if( line != null ) {
            String name = null, path = null, fileLoc = null;
            try {

    			String[] pieces = breakLine(line);
                if (pieces==null) return(null);
                
    			String nameVal = pieces[0];
                name = getName(nameVal);
    
    			String pathVal = pieces[1];
    			path = getPath(pathVal);
    
    			String fileNameVal = pieces[2];
    			fileLoc = getFileName(fileNameVal);
                
            } catch(LorneTiaException mye) {
                throw mye;
            }
                        
			// Tags are matched by prefix, so leading spaces prevent a match; getPatchInventory
			// trims each line before passing it in.
			if(line.startsWith(CopyAction.tag)){
				result = new CopyAction(name, path, fileLoc);
			} else if(line.startsWith(JarAction.tag)){
				result = new JarAction(name, path, fileLoc);
			} else if(line.startsWith(ArchiveAction.tag)){
				result = new ArchiveAction(name, path, fileLoc);
			} else if(line.startsWith(MakeAction.tag)){
                result = new MakeAction(name, path, fileLoc);
            }
        }
        
		return result;
	}
	
	/**
	 * Detects this component's closing tag by length and content: name "abc" matches "</abc>",
	 * whose length is the name's length plus three and whose characters from index 2 up to the
	 * last one equal the name.
	 */
	public static boolean endOfComponent(PatchComponent thisComp, String line){
		
		boolean result = false;
		String name = thisComp.getName();
		if( line.length() == (name.length()+3) &&
			line.indexOf(name) != -1 )
		{
			String extractedName = line.substring(2, line.length()-1);
			if( name.equals(extractedName) )
				result = true;
		}
				
		return result;
	}
	
	/**
	 * Expects at least three space-separated tokens: the opening tag with the name, then two
	 * attributes. It drops the leading '<' from the name, the first nine characters and the last
	 * one from the version token, and the first nine and last two from the third token. Only an
	 * exact "R" result makes the component required, and fewer tokens make StringTokenizer throw
	 * NoSuchElementException.
	 */
	public PatchComponent parseComponent(String s){
        debug("parseComponent()");
		StringTokenizer st = new StringTokenizer(s, " ");
		
		String internalName = st.nextToken();
        debug("  name = " + internalName);
		String version = st.nextToken();
        debug("  version = " + version);
		String required = st.nextToken();
        debug("  required = " + required);
		
		internalName = internalName.substring(1, internalName.length());
		version = version.substring(9,version.length()-1);
		required = required.substring(9,required.length()-2);
		boolean isRequired = required.equals( "R" );
				
		PatchComponent component = new PatchComponent(internalName, version, isRequired);
		
		return component;
	}		
				
	/*
        Reads the actions file and builds the inventory of components and their actions.
        args: ORACLE_HOME and the path of the actions file
	*/
	public static PatchInv getPatchInventory(String[] args) throws LorneTiaException, IOException{
		
        debug("PatchInv::getPatchInventory()... reading actions file");
        // Exactly two arguments are required: the home first, then the actions file path.
        if (args==null || args.length!=2) {
            LorneTiaException oe=new LorneTiaException();
            oe.setMessage("getPatchInventory() expects 2 arguments: OH and path/file");
            throw oe;
        }
        PatchInv result = new PatchInv();
		String oracle_home = args[0];
        String file = args[1];
        String line = null;
        BufferedReader br = null;

        debug("  OH is " + oracle_home);
        try{                       // need to catch only one exception here (i.e. LorneTiaException)
            // Sets the shared home before any line is parsed, because CopyAction's constructor and
            // every action getter read it.
            PatchInv.setOracleHome(oracle_home);
            br = openFile(file);
        } catch(LorneTiaException mye){
            throw mye;
        }
        
		try {
           // The first line is read and discarded before the loop; every later line is trimmed
           // before it is compared or parsed.
           line = br.readLine();  // skip 1st line
           while (line != null) {
               line = br.readLine();
               line = line.trim();
               debug("line=\"" + line + "\"");
               // Reaching the closing oneoff_actions line ends the whole read.
               if( line.equals(LAST_LINE) ){
                    debug(" Done reading file");
                    break;
               }
               
                // Any other line here is taken as a component's opening line.
                PatchComponent component = result.parseComponent(line);
                debug("Got one component: " + component.toString());    
                        
                line = br.readLine().trim();
                // Lines up to the component's closing tag are parsed as actions. The closing tag
                // itself is consumed, so the outer loop next reads the following component line.
                while( endOfComponent(component, line) == false){
                
                    PatchAction action = result.parseAction(line);
                    
                    if(action != null){
                        debug("  Got one action: " + action.toString());    
                        component.addAction(action);
                    } else {
                        debug("  Skip null action");
                    }
                    line = br.readLine().trim();
                    debug(" new line=" + line);
                }
                
                // Each component is added only after its closing tag, so components keep file
                // order.
                result.addComponent(component);
            }
       } catch(IOException ioe){
            result = null;
            throw ioe;
       } catch(LorneTiaException mye){
            result = null;
            throw mye;
       } finally {
            // Closes the reader on success and on failure.
            br.close();
       }
		
		return result;
	}		  
				
    /**
     * Logs each component followed by its actions; only the four known action types are printed.
     */
    public void dump() {
        
        PatchComponent[] components = this.getComponents();
        
        for(int i=0; i<components.length; i++){
            
            PatchComponent pc = components[i];
            debug(pc.toString());
            Vector actions = pc.getActions();
            for( Iterator itr = actions.iterator(); itr.hasNext();) {
                Object action = itr.next();
				if( action instanceof CopyAction) {
                    debug(action.toString());
                } else if( action instanceof JarAction) {
                    debug(action.toString());
                } else if( action instanceof ArchiveAction) {
                    debug(action.toString());
                } else if( action instanceof MakeAction) {
                    debug(action.toString());
                } 
            }
        } // for
        
    } // dump()
        
	/**
	 * Takes the home and the actions file path as arguments and logs the parsed inventory; errors
	 * are logged, not rethrown.
	 */
	public static void main(String[] args){

	    PatchInv inv = null;

        try {
            inv = PatchInv.getPatchInventory(args);
            inv.dump();
        } catch(LorneTiaException mye){
            PatchInv.debug(mye.toString());
        } catch(IOException ioe){
            PatchInv.debug("Problem opening file");
            PatchInv.debug(ioe.getMessage());
        }
	}      
					
}
