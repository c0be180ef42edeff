package org.lorrodor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

import org.lorrodor.action.AboutAction;
import org.lorrodor.action.AddFilesAction;
import org.lorrodor.action.AddFilesToolBarAction;
import org.lorrodor.action.AddFolderAction;
import org.lorrodor.action.AddFolderToolBarAction;
import org.lorrodor.action.CloseAction;
import org.lorrodor.action.DeleteAction;
import org.lorrodor.action.DeleteToolBarAction;
import org.lorrodor.action.ExitAction;
import org.lorrodor.action.ExtractAction;
import org.lorrodor.action.ExtractToolBarAction;
import org.lorrodor.action.InvertSelectionAction;
import org.lorrodor.action.ModeAction;
import org.lorrodor.action.NewAction;
import org.lorrodor.action.NewToolBarAction;
import org.lorrodor.action.OpenAction;
import org.lorrodor.action.OpenToolBarAction;
import org.lorrodor.action.PreferencesAction;
import org.lorrodor.action.SelectAllAction;
import org.lorrodor.archive.ArchiveFeatures;
import org.lorrodor.archive.ArchiveManager;
import org.lorrodor.archive.IArchive;
import org.lorrodor.archive.RarArchive;
import org.lorrodor.archive.ZipArchive;
import org.lorrodor.dialog.QuestionDialog;
import org.lorrodor.dnd.ViewerDragSource;
import org.lorrodor.dnd.ViewerDropTarget;
import org.lorrodor.exception.CancelException;
import org.lorrodor.operation.AddOperation;
import org.lorrodor.operation.DeleteOperation;
import org.lorrodor.operation.ExtractOperation;
import org.lorrodor.preference.Preferences;
import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class Main extends ApplicationWindow
{
     /**
     * Singleton of class Main.
     */
    private static Main    APPLICATION;
    
    /**
     * Application name.
     */
    private static final String    APPLICATION_NAME = "LorroDor";
    
    /**
     * Application version.
     */
    private static final String    APPLICATION_VERSION = "0.10.0";
    
    /**
     * Application website.
     */
    private static final String    APPLICATION_WEBSITE = "http://archiver.example/";
    
    /**
     * Launch filename.
     */
    private static String   LAUNCH_FILE;
    
    /**
     * Window size (width, height).
     */
    private static Point WINDOW_SIZE;
    
    public final String NAME       = "Name";
    public final String TYPE       = "Type";
    public final String MODIFIED   = "Modified";
    public final String SIZE       = "Size";
    public final String RATIO      = "Ratio";
    public final String COMPRESSED = "Compressed";
    public final String CRC        = "CRC";
    public final String PATH       = "Path";
    
    /**
     * Column header texts in display order. Index i must match Column constant i, ALIGNMENTS[i]
     * and LENGTHS[i].
     */
    public final String[] PROPERTIES = new String[] { NAME, 
                                                      TYPE, 
                                                      MODIFIED,
                                                      SIZE,
                                                      RATIO,
                                                      COMPRESSED,
                                                      CRC,
                                                      PATH
                                                    };
    
    /**
     * Size, ratio and compressed size are right-aligned. The rest are left-aligned.
     */
    public final int[] ALIGNMENTS = new int[] { SWT.LEFT,
                                                SWT.LEFT,
                                                SWT.LEFT,
                                                SWT.RIGHT,
                                                SWT.RIGHT,
                                                SWT.RIGHT,
                                                SWT.LEFT,
                                                SWT.LEFT
                                              };
    
    /**
     * Filled from preferences in the constructor and read by createContents. It must be set before
     * the window is created.
     */
    public int[] LENGTHS;
    
    /**
     * Column indexes of the table.
     */
    public static final class Column
    {
        /**
         * Table column indexes. The close handler uses them to save widths, and they must follow
         * PROPERTIES order.
         */
        public static final int NAME     = 0;
        public static final int TYPE     = 1;
        public static final int MODIFIED = 2;
        public static final int SIZE     = 3;
        public static final int RATIO    = 4;
        public static final int COMPRESSED = 5;
        public static final int CRC      = 6;
        public static final int PATH     = 7;
    }
    
    /**
     * Icon resource paths.
     */
    public static final class Icon
    {
        public static final String SIZE16 = "/org/lorrodor/ui/icons/16LorroDor.png";
        public static final String SIZE22 = "/org/lorrodor/ui/icons/22LorroDor.png";
        public static final String SIZE32 = "/org/lorrodor/ui/icons/32LorroDor.png";
        public static final String SIZE48 = "/org/lorrodor/ui/icons/48LorroDor.png";

        public static final String NEW            = "/org/lorrodor/ui/icons/LFileNew.gif";
        public static final String NEW_DISABLED   = "/org/lorrodor/ui/icons/LFileNew_disabled.gif";
        public static final String OPEN           = "/org/lorrodor/ui/icons/LFileOpen.gif";
        public static final String OPEN_DISABLED  = "/org/lorrodor/ui/icons/LFileOpen_disabled.gif";
        public static final String ADD_FILES          = "/org/lorrodor/ui/icons/LDoAddFiles.gif";
        public static final String ADD_FILES_DISABLED = "/org/lorrodor/ui/icons/LDoAddFiles_disabled.gif";
        public static final String ADD_FOLDER          = "/org/lorrodor/ui/icons/LDoAddFolder.gif";
        public static final String ADD_FOLDER_DISABLED = "/org/lorrodor/ui/icons/LDoAddFolder_disabled.gif";
        public static final String DELETE         = "/org/lorrodor/ui/icons/LDoDelete.gif";
        public static final String DELETE_DISABLED = "/org/lorrodor/ui/icons/LDoDelete_disabled.gif";
        public static final String EXTRACT        = "/org/lorrodor/ui/icons/LDoExtract.gif";
        public static final String EXTRACT_DISABLED = "/org/lorrodor/ui/icons/LDoExtract_disabled.gif";
    }
    
    /**
     * Application contexts.
     */
    public static final class Context
    {   
        /**
         * CLOSED means no archive is open and the mode may change. OPENED means an archive is
         * shown and the mode is locked.
         */
        public static final int CLOSED    = 0;
        public static final int OPENED    = 1;
    }
    
    /**
     * Returns the singleton of class Main.
     */
    public final static Main getApplication()
    {
        return APPLICATION;
    }
    
    /**
     * Returns the application name.
     */
    public final static String getApplicationName()
    {
        return APPLICATION_NAME;
    }
    
    /**
     * Returns the application version.
     */
    public final static String getApplicationVersion()
    {
    		return APPLICATION_VERSION;
    }
    
    /**
     * Returns the application website.
     */
    public final static String getApplicationWebsite()
    {
    		return APPLICATION_WEBSITE;
    }
    
    /**
     * Sets launch filename.
     */
    public static void setLaunchFile( String launchFile )
    {
    		LAUNCH_FILE = launchFile;
    }
    
    private int context;
	
    private ExceptionHandler exceptionHandler;
	
    private TableViewer viewer;
	
    private Preferences preferences;
	
    private IArchive archive;
    private ArchiveManager archiveManager;
	
    /**
     * The ArchiveListener to register with the current Archive.
     */
    private ArchiveListener archiveListener;
    
    /**
     * The KeyListener to register with the TableViewer to handle keystrokes.
     */
    private ArchiveViewerKeyListener keyListener;
    
    /**
     * Status of last operation was done successfully.
     */
    private boolean status;
    
    /**
     * 'New' action.
     */
    private NewAction newAction;
    private NewToolBarAction newToolBarAction;
        private OpenAction openAction;
        private OpenToolBarAction openToolBarAction;
        private CloseAction closeAction;
        private ExitAction exitAction;
        private AddFilesAction addFilesAction;
        private AddFilesToolBarAction addFilesToolBarAction;
        private AddFolderAction addFolderAction;
        private AddFolderToolBarAction addFolderToolBarAction;
        private DeleteAction deleteAction;
        private DeleteToolBarAction deleteToolBarAction;
        private ExtractAction extractAction;
        private ExtractToolBarAction extractToolBarAction;
        private SelectAllAction selectAllAction;
        private InvertSelectionAction invertSelectionAction;
        private LinkedList<ModeAction> modeActions;
        private PreferencesAction preferencesAction;
        private AboutAction aboutAction;
        
        public Main()
        {
                super( null );
                // Set before anything else is built, so actions and listeners created later in
                // this constructor can already reach the window through getApplication().
                APPLICATION = this;
                
                this.archiveManager = new ArchiveManager();
                /**
                 * Add supported archive classes. 
                 */
                try
                {
                        // A failure to register one format is only printed. The order of
                        // registration decides the mode ids and the order of the Mode menu.
                        archiveManager.add( ZipArchive.class );
                        archiveManager.add( RarArchive.class );
                }
                catch ( Exception e )
                {
                        e.printStackTrace();
                }
                
                /**
                 * Initial context.
                 */
                this.context = Context.CLOSED;
                
                /**
                 * Set preferences file path.
                 */
                File preferencesFile;
                // On win32 the file is <user.home>\Application Data\LorroDor\preferences.txt.
                // Elsewhere it is <user.home>/.lorrodor/preferences.txt, using the lower-cased name
                // in a hidden directory.
                if ( SWT.getPlatform().equals( "win32" ) )
                {
                         preferencesFile = new File( System.getProperty( "user.home" ) +
                                                                                File.separator + 
                                                                                "Application Data" +
                                                                                File.separator +
                                                                                Main.getApplicationName() +
                                                                                File.separator +
                                                                                "preferences.txt" );
                }
                else
                {
                        preferencesFile = new File( System.getProperty( "user.home" ) +
                                                                                File.separator + 
                                                                                "." +
                                                                                Main.getApplicationName().toLowerCase() +
                                                                                File.separator +
                                                                                "preferences.txt" );
                }
                
                /**
                 * Create new directory to hold preferences file.
                 */
                if ( !preferencesFile.exists() )
                {
                        // The parent directory may not exist on first start. mkdirs creates the
                        // whole chain, for example ~/.lorrodor on non-Windows platforms.
                        new File( preferencesFile.getParent() ).mkdirs();
                        
                        try
                        {
                                // A failure here is swallowed. Any real problem surfaces later
                                // when the preferences are loaded or saved.
                                preferencesFile.createNewFile();
                        }
                        catch ( IOException e )
                        {
                        	
                        }
                }
                
                /**
                 * Create Preferences instance.
                 */
                this.preferences = new Preferences( preferencesFile.getPath() );
                
                /**
                 * Create an archive.
                 */
                this.archive = new ZipArchive();
                
                /**
                 * Create listener for archive changes.
                 */
                this.archiveListener = new ArchiveListener();
                
                /**
                 * Create actions.
                 */
                this.newAction           = new NewAction();
                this.newToolBarAction    = new NewToolBarAction( newAction );
                this.openAction          = new OpenAction();
                this.openToolBarAction   = new OpenToolBarAction( openAction );
                this.closeAction         = new CloseAction();
                this.exitAction          = new ExitAction();
                this.addFilesAction      = new AddFilesAction();
                this.addFilesToolBarAction = new AddFilesToolBarAction( addFilesAction );
                this.addFolderAction     = new AddFolderAction();
                this.addFolderToolBarAction = new AddFolderToolBarAction( addFolderAction );
                this.deleteAction        = new DeleteAction();
                this.deleteToolBarAction = new DeleteToolBarAction( deleteAction );
                this.extractAction       = new ExtractAction();
                this.extractToolBarAction = new ExtractToolBarAction( extractAction );
                this.selectAllAction     = new SelectAllAction();
                this.invertSelectionAction = new InvertSelectionAction();
                this.modeActions         = new LinkedList<ModeAction>();
                // Mode action i carries index i. setMode relies on this index matching the id
                // returned by archiveManager.getId.
                String[] values = archiveManager.getSupportedFormatNames();
                for ( int i = 0, n = values.length; i < n; i++ )
                {
                    modeActions.add( new ModeAction( i, values[ i ] ) );
                }
                // Needs at least one supported format. If both registrations above failed, the
                // list is empty and get(0) throws.
                modeActions.get( 0 ).setChecked( true );
                this.preferencesAction   = new PreferencesAction();
                this.aboutAction         = new AboutAction();
                
                /**
                 * Add components to the application window.
                 */
                this.addMenuBar();
                // addMenuBar and addCoolBar build their managers right away, because the shell
                // does not exist yet. createMenuManager calls setContext, which reads
                // archive.getFeatures() and enables or disables every action. So the archive and
                // all actions must already exist before these two calls.
                this.addCoolBar( SWT.NONE );
                
                /**
                 * Set exception handler.
                 */
                this.exceptionHandler = new ExceptionHandler();
                // Window's static handler. This class's own event loop calls the same handler
                // directly.
                this.setExceptionHandler( this.exceptionHandler );
                
                /**
                 * Load preferences.
                 */
                try
                {
                	// A failed load is reported but startup continues. The widths and window size
                	// below are then whatever getInt returns for missing keys.
                	this.preferences.load();
            	}
            	catch ( IOException e )
            	{
            		this.showError( "An error occurred while trying to load preferences.", e );
            	}
            	
            	// Entries are index-aligned with PROPERTIES and ALIGNMENTS and with the Column
            	// constants. Each key must be written with the same spelling in
            	// handleShellCloseEvent, or saved widths are never read back.
            	LENGTHS    = new int[ 8 ];
            	LENGTHS[ Column.NAME ] = preferences.getInt( "Appearance.Column.Name.Length" );
            	LENGTHS[ Column.TYPE ] = preferences.getInt( "Appearance.Column.Type.Length" );
                // This key differs in shape from its neighbours, but it is exactly the key the
                // close handler saves. Change both together or neither.
                LENGTHS[ Column.MODIFIED ] = preferences.getInt( "Appearance.Modified.Name.Length" );
                LENGTHS[ Column.SIZE ] = preferences.getInt( "Appearance.Column.Size.Length" );
            	LENGTHS[ Column.RATIO ] = preferences.getInt( "Appearance.Column.Ratio.Length" );
            	LENGTHS[ Column.COMPRESSED ] = preferences.getInt( "Appearance.Column.Compressed.Length" );
                LENGTHS[ Column.CRC ] = preferences.getInt( "Appearance.Column.CRC.Length" );
                LENGTHS[ Column.PATH ] = preferences.getInt( "Appearance.Column.Path.Length" );
                
                /**
                 * Read window size from preferences file.
                 */
                // WINDOW_SIZE must be set before run() opens the window, because configureShell
                // reads it then.
                WINDOW_SIZE = new Point( this.preferences.getInt( "Appearance.Window.Width" ),
                                         this.preferences.getInt( "Appearance.Window.Height" ) );
	}	
        
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#run()
	 */
	public void run()
	{
		/**
		 * Show application window.
		 */
		this.open();	
		
		/**
		 * Open LAUNCH_FILE if set.
		 */
		if ( LAUNCH_FILE != null )
		{
			// open() returns at once because blocking on open is not enabled here. The launch file
			// is therefore opened with the window already visible and before this class's own
			// event loop starts. Only the first command-line argument is used.
			this.openArchive( LAUNCH_FILE );
		}
		
		/**
		 * Start UI event loop.
		 * It should go on till the user quits the application.
		 */
		this.runEventLoop( this.getShell() );
        
		// The loop ends only once the shell is disposed. The display is released here so the
		// process can exit.
		Display.getCurrent().dispose();
	}
	
	/**
	  * Performs an event loop. 
	  * It handles all events till the application is closed.
	  */
	 public void runEventLoop(Shell loopShell) 
	 {
	 	Display display = loopShell.getDisplay();

	 	// Every Throwable from an event is passed to the exception handler and the loop keeps
	 	// running. Only disposing the shell ends it.
	 	while ( loopShell != null && !loopShell.isDisposed() ) 
	 	{		
	 		try 
	 		{
	 			if (!display.readAndDispatch())
	 			{
	 				// sleep() blocks until the next event arrives, so an idle window does not spin
	 				// the CPU.
	 				display.sleep();
	 			}
	 		} 
	 		catch ( Throwable e ) 
	 		{
	 			this.exceptionHandler.handleException( e );
	 		}			
	 	}
	 	
	 	// Flushes pending paint requests once the loop has ended.
	 	display.update();
	 }
        
    /**
     * Sets the window icon, title and size.
     */
    protected void configureShell( Shell shell )
    {
            super.configureShell( shell );
            
            // Windows gets the 16-pixel icon, all other platforms the 32-pixel one.
            if ( SWT.getPlatform().equals( "win32" ) )
            {
                    shell.setImage( ImageDescriptor.createFromFile( Main.class, Main.Icon.SIZE16 ).createImage() );
            }
            else
            {
                    shell.setImage( ImageDescriptor.createFromFile( Main.class, Main.Icon.SIZE32 ).createImage() );
            }
            shell.setText( Main.getApplicationName() );
            // Uses the size read from preferences in the constructor.
            shell.setSize( WINDOW_SIZE );
	}
        
	protected Control createContents( Composite parent )
    	{
        		/**
        		 * Create a composite to hold all components.
        		 */
            	Composite composite = new Composite( parent, SWT.NONE );
            
            	/**
            	 * Create a grid layout for the composite.
            	 */
            	GridLayout layout = new GridLayout( 1, false );
            	// Zero margins let the table fill the window edge to edge.
            	layout.marginWidth  = 0;
            	layout.marginHeight = 0;
            	
            	composite.setLayout( layout );
            
            	/**
            	 * Create a TableViewer.
            	 */
            	this.viewer = new TableViewer( composite, 
            								   SWT.MULTI | 
                                               SWT.BORDER );
            
            	/**
            	 * Set the layout data for the TableViewer.
            	 */
            	Table table = this.viewer.getTable();
            	// FILL_BOTH makes the table take all space in the single-column grid.
            	table.setLayoutData( new GridData( GridData.FILL_BOTH ) );
            	
            	/**
            	 * Set the content provider for the TableViewer.
            	 */
            	this.viewer.setContentProvider( new ArchiveContentProvider() );
            
            	/**
            	 * Set the label provider for the TableViewer.
            	 */
            	this.viewer.setLabelProvider( new ArchiveLabelProvider() );
            
            	/**
            	 * Set the viewer sorter for the TableViewer.
            	 */
            	this.viewer.setSorter( new ArchiveViewerSorter() );
            	
            	/**
            	 * Set the input.
            	 */
            	this.viewer.setInput( this.archive );
            	
    		// The column properties are the same header strings used for the column titles below.
    		this.viewer.setColumnProperties( PROPERTIES );
    		
    		/**
    		 * Register a key listener with the TableViewer.
    		 */
    		this.keyListener = new ArchiveViewerKeyListener();
    		table.addKeyListener( this.keyListener );
            	
        	/**
        	 * Populate the TableViewer columns.
        	 */
        	for ( int i = 0, n = PROPERTIES.length; i < n; i++ )
        	{
        		// Columns are created in PROPERTIES order, so table column i matches Column
        		// constant i. Both ALIGNMENTS and LENGTHS must have at least as many entries as
        		// PROPERTIES.
        		TableColumn tableColumn = new TableColumn( table, ALIGNMENTS[ i ] );
        		tableColumn.setResizable( true );
        		tableColumn.setWidth( LENGTHS[ i ] );
        		tableColumn.setText( PROPERTIES[ i ] );
        		// Each column's selection listener receives its own column index.
        		tableColumn.addSelectionListener( new ArchiveViewerSelection( this.viewer, i ) );
        	}
            	
        	/**
                 * Make column headers visible.
                 */
        	table.setHeaderVisible( true );
            
        	/**
        	 * Refresh the viewer.
        	 */
        	this.viewer.refresh();
        	
        	/**
        	 * Add a DropTarget to the TableViewer.
        	 */
        	DropTarget dropTarget   = new DropTarget( this.viewer.getTable(), 
        											  DND.DROP_DEFAULT | 
                                                      DND.DROP_COPY | 
                                                      DND.DROP_MOVE );
        	// Dropped data is accepted only as file lists (FileTransfer).
        	ViewerDropTarget vdt = new ViewerDropTarget();
        	dropTarget.setTransfer( new Transfer[] { FileTransfer.getInstance() } );
        	dropTarget.addDropListener( vdt );
            
        	/**
        	 * Add a DragSource to the TableViewer.
        	 */
        	DragSource dragSource   = new DragSource( this.viewer.getTable(), 
            										   DND.DROP_COPY | 
                                                       DND.DROP_MOVE );
        	ViewerDragSource vds = new ViewerDragSource();
        	dragSource.setTransfer( new Transfer[] { FileTransfer.getInstance() } );
        	dragSource.addDragListener( vds ); 
            // The drop listener also receives this table's drag events, so one instance sees both
            // sides of a drag that starts in the table.
            dragSource.addDragListener( vdt );
            
        	/**
        	 * Return the created composite.
        	 */
            	return composite;
	}
        
    	/**
    	 * Called from addMenuBar during construction. The final setContext call therefore sets the
    	 * initial enabled state of every action, toolbar copies included.
    	 */
    	protected MenuManager createMenuManager()
    	{
		/**
		 * Create the main menu.
		 */
		MenuManager mainMenuManager = new MenuManager();
		
                MenuManager fileMenuManager = new MenuManager( "File" );
                mainMenuManager.add( fileMenuManager );
                
                MenuManager doMenuManager = new MenuManager( "Do" );
                mainMenuManager.add( doMenuManager );
                
                MenuManager archiveTypeMenuManager = new MenuManager( "Mode" );
                mainMenuManager.add( archiveTypeMenuManager );
                
                MenuManager optionsMenuManager = new MenuManager( "Options" );
                mainMenuManager.add( optionsMenuManager );
                
                MenuManager helpMenuManager = new MenuManager( "Help" );
                mainMenuManager.add( helpMenuManager );
		
		/**
		 * Add 'New' action to the 'File' menu.
		 */
                fileMenuManager.add( newAction );
		
		/**
		 * Add 'Open' action to the 'File' menu.
		 */
                fileMenuManager.add( openAction );
		
		/**
		 * Add 'Close' action to the 'File' menu.
		 */
                fileMenuManager.add( closeAction );

		fileMenuManager.add( new Separator() );
		
		/**
		 * Add 'Exit' action to the 'File' menu.
		 */
                fileMenuManager.add( exitAction );
		
		/**
		 * Add 'Add' actions to the 'Do' menu.
		 */
                doMenuManager.add( addFilesAction );
                doMenuManager.add( addFolderAction );
		
		/**
		 * Add 'Delete' action to the 'Do' menu.
		 */
                doMenuManager.add( deleteAction );
		
		/**
		 * Add 'Extract' action to the 'Do' menu.
		 */
                doMenuManager.add( extractAction );

		doMenuManager.add( new Separator() );
		
		/**
		 * Add 'Select all' action to the 'Do' menu.
		 */
                doMenuManager.add( selectAllAction );
		
		/**
		 * Add 'Invert selection' action to the 'Do' menu.
		 */
                doMenuManager.add( invertSelectionAction );
		
		/**
		 * Add mode actions to the 'Mode' menu.
		 */
		for ( IAction action : this.modeActions ) {
		    // Mode actions appear in registration order, so menu position equals mode id.
		    archiveTypeMenuManager.add( action );
		}
                
		/**
		 * Add 'Preferences' action to the 'Options' menu.
		 */
                optionsMenuManager.add( preferencesAction );
		
		/**
		 * Add 'About' action to the 'Help' menu.
		 */
                helpMenuManager.add( aboutAction );
		
		/**
		 * Adjust actions status.
		 */
		this.setContext( Context.CLOSED );
		
                return mainMenuManager;
    	}
        
	/**
	 * Called from addCoolBar during construction. The toolbar actions used here must already
	 * exist.
	 */
	protected CoolBarManager createCoolBarManager( int style )
	{
		CoolBarManager coolBarManager = new CoolBarManager( style );
		
		ToolBarManager fileToolBarManager = new ToolBarManager( SWT.FLAT );
		fileToolBarManager.add( this.newToolBarAction );
		fileToolBarManager.add( this.openToolBarAction );
                
		ToolBarManager doToolBarManager = new ToolBarManager( SWT.FLAT );
		doToolBarManager.add( this.addFilesToolBarAction );
		doToolBarManager.add( this.addFolderToolBarAction );
		doToolBarManager.add( this.deleteToolBarAction );
		doToolBarManager.add( this.extractToolBarAction );
		
		coolBarManager.add( fileToolBarManager );
		coolBarManager.add( doToolBarManager );
		
		return coolBarManager;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#handleShellCloseEvent()
	 */
	protected void handleShellCloseEvent()
	{
            // Widths and window size are read while the widgets are still alive.
            // super.handleShellCloseEvent at the end closes the shell and disposes them.
            Table table = this.viewer.getTable();
            
            this.preferences.setValue( "Appearance.Column.Name.Length", table.getColumn( Column.NAME ).getWidth() );
            this.preferences.setValue( "Appearance.Column.Type.Length", table.getColumn( Column.TYPE ).getWidth() );
            // Same key as the constructor reads for the Modified column.
            this.preferences.setValue( "Appearance.Modified.Name.Length", table.getColumn( Column.MODIFIED ).getWidth() );
            this.preferences.setValue( "Appearance.Column.Size.Length", table.getColumn( Column.SIZE ).getWidth() );
            this.preferences.setValue( "Appearance.Column.Ratio.Length", table.getColumn( Column.RATIO ).getWidth() );
            this.preferences.setValue( "Appearance.Column.Compressed.Length", table.getColumn( Column.COMPRESSED ).getWidth() );
            this.preferences.setValue( "Appearance.Column.CRC.Length", table.getColumn( Column.CRC ).getWidth() );
            this.preferences.setValue( "Appearance.Column.Path.Length", table.getColumn( Column.PATH ).getWidth() );
            
            // The current window size is stored so the next start restores it.
            this.preferences.setValue( "Appearance.Window.Width",  this.getShell().getSize().x );
            this.preferences.setValue( "Appearance.Window.Height", this.getShell().getSize().y );
            
            try
            {
                    this.preferences.save();
            }
            catch ( IOException e )
            {
                    this.showError( "An error occurred while trying to save preferences.", e );
            }

	   // Runs even when saving failed, so an unwritable preferences file never blocks closing.
	   super.handleShellCloseEvent();
	}
	
    /**
     * Creates a new archive.
     */
    public void newArchive( String filename, boolean isDrop )
    {
    	// The extension of the filename selects the archive class.
    	File2 file = new File2( filename );
    
    	try
        {
            IArchive created = archiveManager.getInstance( file.getExtension() );
        	// Every archive instance assigned to this.archive gets the listener before it is used.
        	// Registering before create means events from creating the file reach it.
        	created.addArchiveListener( this.archiveListener );
        	created.create( filename );
        	// Only a created archive replaces the current one, so a refused create leaves it shown.
        	this.archive = created;
        	// A drop supplies its own contents, so the archive is shown as opened without asking
        	// for files.
        	if ( isDrop ) 
        	{
        	    this.viewer.setInput( this.archive );
                this.setContext( Context.OPENED );
                this.getShell().setText( Main.getApplicationName() + " - " + 
                                           ( new File( filename ) ).getName() );
                return;
        	}
        	// The add-files action reports success through setActionStatus. The status read next
        	// is whatever it last set.
        	this.runAddFilesAction();
        	// If adding was cancelled or failed, the file just created is deleted. The window then
        	// returns to an empty zip archive instead of leaving an empty archive open.
        	if ( !this.getActionStatus() ) 
        	{
        	    File2 f = new File2(this.archive.getFilename());
        	    if ( !f.delete() ) 
                    {
        	        this.showError( "Could not delete temporary archive.", null );
        	    }
        	    // A fresh empty zip archive replaces the discarded one, and the window returns to
        	    // the closed state.
        	    this.archive = new ZipArchive();
        	    this.archive.addArchiveListener( this.archiveListener );
        	    this.setContext( Context.CLOSED );
        	    this.getShell().setText( Main.getApplicationName() );
        	} 
        	else 
        	{
                this.setContext( Context.OPENED );
                this.getShell().setText( Main.getApplicationName() + " - " + 
                                           ( new File( filename ) ).getName() );
        	}
		// Both branches end here so the table shows whichever archive is current.
		this.viewer.setInput( this.archive );
        	this.viewer.refresh();
        }
        catch ( Exception e )
        {
            this.showError( "An error occurred while trying to create the archive.", e );
        }
    }
    
    /**
     * Opens an archive.
     */
    public void openArchive( String filename )
    {	
        File2 file = new File2( filename );
        
        try
        {
        	// The archive class comes from the file extension. The matching mode is checked
        	// further down with the id for the same extension.
        	IArchive opened = archiveManager.getInstance( file.getExtension() );
	    	opened.addArchiveListener( this.archiveListener );
	    	opened.open( filename );
	    	// Only an opened archive replaces the current one, so a failed open leaves it shown.
	    	this.archive = opened;
			this.viewer.setInput( this.archive );
        	this.viewer.refresh();
        	// Keeps the checked mode and the manager's current mode, which closeArchive reads, in
        	// line with the format just opened. Then setContext disables mode switching.
        	int id = archiveManager.getId(file.getExtension());
        	this.setMode(id);
        	archiveManager.setCurrent(id);
        	this.setContext( Context.OPENED );
        	this.getShell().setText( Main.getApplicationName() + " - " + 
                                         ( new File( filename ) ).getName() );
        }
        catch ( FileNotFoundException e )
        {
            // The message shows a shortened form of the path.
            this.showError( "The file '" + 
            		 		( new File2( filename ) ).abbreviatePath( 4 ) +
                            "' does not exist.", e );
        }
        catch ( Exception e )
        {
            this.showError( "An error occurred while trying to open the archive.", e );
        }
    }
    
    /**
     * Closes an archive.
     */
    public void closeArchive()
    {
    	try 
    	{
    	    // The archive is replaced by the manager's current instance rather than emptied in
    	    // place. The listener is then registered on that instance as well.
    	    this.archive = this.archiveManager.getCurrentInstance( );
    	} 
    	catch (Exception e) 
    	{
    	    this.showError( "An error occurred while trying to close the archive.", e );
    	}
    		this.archive.addArchiveListener( this.archiveListener );
		this.viewer.setInput( this.archive );
        	this.viewer.refresh();
		// Resets actions to the closed state and drops the filename from the title.
		this.setContext( Context.CLOSED );
        	this.getShell().setText( Main.getApplicationName() );
    }
    
    /**
     * Add files to the archive.
     */
    public void addFiles( String[] files, String[] directories )
    {
    	try
        {
            // fork=true runs the operation off the UI thread and cancelable=true shows a cancel
            // button. The viewer is refreshed only after the dialog returns.
            new ProgressMonitorDialog( this.getShell() ).run( true, true, 
            												  new AddOperation( files, directories ) );
            this.viewer.refresh();
        }
        catch ( Exception e )
        {
            this.showError( "An error occurred while trying to add to the archive.", e );
        }
    }
    
    /**
     * Deletes a file from the archive.
     */
    public void deleteFile( String[] files )
    {    
        try
        {
            new ProgressMonitorDialog( this.getShell() ).run( true, true, 
            												  new DeleteOperation( files ) );
            this.viewer.refresh();
        }
        catch ( Exception e )
        {
            this.showError( "An error occurred while trying to delete from the archive.", e );
        }
    }
    
    /**
     * Extracts files from the archive into the given directory.
     */
    public void extractFile( String[] files, String[] directories, String outputDir ) throws CancelException
    {
        try
        {
        	new ProgressMonitorDialog( this.getShell() ).run( true, true, 
        													  new ExtractOperation( files, directories, outputDir ) );
        	this.viewer.refresh();
        }
        catch ( InvocationTargetException e )
        {
            // ProgressMonitorDialog wraps whatever the operation throws in
            // InvocationTargetException. Only a cause of exactly CancelException, not a subclass,
            // is passed on to the caller. Any other cause is shown as an error.
            if ( e.getCause().getClass().equals( CancelException.class ) )
            {
                throw ( CancelException ) e.getCause();
            }
            
            this.showError( "An error occurred while trying to extract from the archive.", e );
        }
        catch ( Exception e )
        {
            this.showError( "An error occurred while trying to extract from the archive.", e );
        }
    }
    
    /**
     * Run 'New' action immediately.
     */
    public void runNewAction()
    {
    	this.newAction.run();
    }
    
    /**
     * Run 'Open' action immediately.
     */
    public void runOpenAction()
    {
    	this.openAction.run();
    }
    
    /**
     * Run 'Close' action immediately
     */
    public void runCloseAction()
    {
	this.closeAction.run();
    }
    
    /**
     * Run 'Add files' action immediately.
     */
    public void runAddFilesAction()
    {
    	this.addFilesAction.run();
    }
    
    /**
     * Run 'Add folder' action immediately.
     */
    public void runAddFolderAction()
    {
    	this.addFolderAction.run();
    }
    
    /**
     * Run 'Delete' action immediately.
     */
    public void runDeleteAction()
    {
    	this.deleteAction.run();
    }
    
    /**
     * Run 'Extract' action immediately.
     */
    public void runExtractAction()
    {
    	this.extractAction.run();
    }
    
    /**
     * Run 'Select All' action immediately.
     */
    public void runSelectAllAction()
    {
    	this.selectAllAction.run();
    }
    
    /**
     * Run 'Invert Selection' action immediately.
     */
    public void runInvertSelection()
    {
    	this.invertSelectionAction.run();
    }
    
    /**
     * Run 'Preferences' action immediately.
     */
    public void runPreferencesAction()
    {
    	this.preferencesAction.run();
    }
    
    /**
     * Run 'About' action immediately.
     */
    public void runAboutAction()
    {
    	this.aboutAction.run();
    }
    
    /**
     * Info dialog with OK button.
     * 
     * @param title	The title of the information message dialog.
     * @param message	The message of the information message dialog.
     */
    public void showInformation( String title, String message )
    {
    	// Opens the dialog on the calling thread, so it must be called from the UI thread.
    	MessageDialog.openInformation( this.getShell(), 
    								   title, 
    								   message );
    }
    
    /**
     * Question dialog with yes/no buttons.
     * 
     * @param title	The title of the question message dialog.
     * @param message	The message of the question message dialog.
     * @return boolean	
     */
    public boolean showQuestion( String title, String message )
    {
        QuestionDialog dialog = new QuestionDialog( this.getShell(), 
        									        title, 
        									        message );
    	// syncExec runs the dialog on the UI thread and waits for it. This lets a forked operation
    	// ask a question and get the answer back.
    	Display.getDefault().syncExec( dialog );
    	
    	return dialog.getAnswer();
    }
    
    /**
     * Error dialog with OK button.
     * 
     * @param description	The description of the error.
     * @param e	The error occurred in the form of an Exception.
     */
    public void showError( String description, Exception e )
    {
    	String reason = null;
    	
        // A null exception, or one without a message, produces a dialog with the description only.
        if ( ( ( e != null ) && ( e.getMessage() != null ) ) )
        {
            // A CancelException that carries a message shows no dialog; it is only printed. The
            // class match is exact.
            if ( e.getClass().equals( CancelException.class ) )
            {
                e.printStackTrace();
                
                return;
            }
            
            reason = "\n\nReason:\n" + e.getMessage();
    	    e.printStackTrace();
        }
        else
        {
        	reason = "";
        }
        
        String message = description + reason;
        // syncExec opens the dialog on the UI thread, so a forked operation can report its error.
        Display.getDefault().syncExec( () -> MessageDialog.openError( this.getShell(), 
                                 "Error", 
                                 message ) );
    }
    
    /**
     * Returns the viewer object.
     * 
     * @return TableViewer
     */
    public TableViewer getViewer()
    {
    	return this.viewer;
    }

    /**
     * Get preferences.
     * 
     * @return Preferences
     */
    public Preferences getPreferences()
    {
    	return this.preferences;
    }
    
    /**
     * Set current archive.
     * 
     * @param archive The archive to set.
     */
    public void setArchive( IArchive archive )
    {
    	this.archive = archive;
    }
    
    /**
     * Get current archive.
     * 
     * @return The current archive.
     */
    public IArchive getArchive()
    {
    	return this.archive;
    }
    
    /**
     * Get archive manager.
     * 
     * @return The archive manager.
     */
    public ArchiveManager getArchiveManager()
    {
    	return this.archiveManager;
    }
    
    /**
     * Set status of last action.
     * 
     * @param status The status to set.
     */
    public void setActionStatus( boolean status )
    {
    	this.status = status;
    }
    
    /**
     * Get status of last action.
     * 
     * @return The status.
     */
    public boolean getActionStatus()
    {
    	return this.status;
    }
    
    /**
     * Checks the mode action with the given id and unchecks all others.
     * 
     * @param id The id of the mode to check.
     */
    public void setMode( int id )
    {
    	// Everything is unchecked first, so exactly one mode stays checked afterwards.
    	for ( IAction action : this.modeActions )
    	{
    		action.setChecked( false );
    	}
		// The id indexes modeActions directly. Its order comes from getSupportedFormatNames at
		// construction, so ids from the archive manager must follow that same order. An id outside
		// the list throws.
		this.modeActions.get( id ).setChecked( true );
    }
    
    /**
     * Set context and enable or disable actions according to the archive features.
     * 
     * @param context The context to set.
     */
    public void setContext( int context )
    {
        // Enables or disables every action from the current archive's feature bits. Example:
        // features 0x23 (0x20 + 2 + 1) in OPENED enables new, open, extract, select all and invert
        // selection. It disables close, add, delete and the mode actions. An unknown context value
        // is stored but leaves every action as it was.
        this.context = context;
        
        switch ( context )
        {
        // With no archive open, only new and open depend on the feature bits. Close, add, delete,
        // extract and the selection actions are always disabled. The mode actions are always
        // enabled.
        case Context.CLOSED:
	    {
	        /*
	         * Feature 1: creating new archives.
	         */
		    if ((this.archive.getFeatures() & ArchiveFeatures.CREATE) == ArchiveFeatures.CREATE) {
		        this.newAction.setEnabled( true );
		        this.newToolBarAction.setEnabled( true );
		    } else {
		        this.newAction.setEnabled( false );
		        this.newToolBarAction.setEnabled( false );
		    }
	    	/*
		     * Feature 2: opening archives.
		     */
		    if ((this.archive.getFeatures() & ArchiveFeatures.OPEN) == ArchiveFeatures.OPEN) {
		        this.openAction.setEnabled( true );
		        this.openToolBarAction.setEnabled( true );
		    } else {
		        this.openAction.setEnabled( false );
		        this.openToolBarAction.setEnabled( false );
		    }
		    
		    this.closeAction.setEnabled( false );
	        
	        this.addFilesAction.setEnabled( false );
	        this.addFilesToolBarAction.setEnabled( false );
	        
	        this.addFolderAction.setEnabled( false );
            this.addFolderToolBarAction.setEnabled( false );
	        
	        this.deleteAction.setEnabled( false );
	        this.deleteToolBarAction.setEnabled( false );
	        
	        this.extractAction.setEnabled( false );
	        this.extractToolBarAction.setEnabled( false );
	        
	        this.selectAllAction.setEnabled( false );
	        
	        this.invertSelectionAction.setEnabled( false );
	        
	        /*
	         * The mode may only be changed while no archive is open.
	         */
	        for ( IAction a : this.modeActions )
	        {
	        	a.setEnabled( true );
	        }
	       
	        break;
	    }
        // Each operation is enabled only when its own bit is set: 1 new, 2 open, 4 close, 8 add
        // files and folders, 0x10 delete, 0x20 extract. Select all and invert selection are always
        // enabled here, and the mode actions are always disabled.
        case Context.OPENED:
	    {
	        /*
	         * Feature 1: creating new archives.
	         */
		    if ((this.archive.getFeatures() & ArchiveFeatures.CREATE) == ArchiveFeatures.CREATE) {
		        this.newAction.setEnabled( true );
		        this.newToolBarAction.setEnabled( true );
		    } else {
		        this.newAction.setEnabled( false );
		        this.newToolBarAction.setEnabled( false );
		    }
	    	/*
		     * Feature 2: opening archives.
		     */
		    if ((this.archive.getFeatures() & ArchiveFeatures.OPEN) == ArchiveFeatures.OPEN) {
		        this.openAction.setEnabled( true );
		        this.openToolBarAction.setEnabled( true );
		    } else {
		        this.openAction.setEnabled( false );
		        this.openToolBarAction.setEnabled( false );
		    }

		    /*
             * Feature 4: closing archives.
             */
            if ((this.archive.getFeatures() & ArchiveFeatures.CLOSE) == ArchiveFeatures.CLOSE)
            {
                this.closeAction.setEnabled( true );
            }
            else
            {
                this.closeAction.setEnabled( false );
            }
            
	        /*
	         * Feature 8: adding files and folders.
	         */
	        if ((this.archive.getFeatures() & ArchiveFeatures.ADD) == ArchiveFeatures.ADD) {
		        this.addFilesAction.setEnabled( true );
	        	this.addFilesToolBarAction.setEnabled( true );
		        this.addFolderAction.setEnabled( true );
	        	this.addFolderToolBarAction.setEnabled( true );
			} else {
		        this.addFilesAction.setEnabled( false );
		        this.addFilesToolBarAction.setEnabled( false );
		        this.addFolderAction.setEnabled( false );
	        	this.addFolderToolBarAction.setEnabled( false );
			} 
	        
	        /*
	         * Feature 0x10: deleting files.
	         */
	        if ((this.archive.getFeatures() & ArchiveFeatures.DELETE) == ArchiveFeatures.DELETE)
	        {
		        this.deleteAction.setEnabled( true );
		        this.deleteToolBarAction.setEnabled( true );
	        }
	        else
	        {
		        this.deleteAction.setEnabled( false );
		        this.deleteToolBarAction.setEnabled( false );
	        }
	        
	        /*
	         * Feature 0x20: extracting files.
	         */
	        if ((this.archive.getFeatures() & ArchiveFeatures.EXTRACT) == ArchiveFeatures.EXTRACT)
	        {
		        this.extractAction.setEnabled( true );
		        this.extractToolBarAction.setEnabled( true );
	        }
	        else
	        {
		        this.extractAction.setEnabled( false );
		        this.extractToolBarAction.setEnabled( false );
	        }
	        
	        this.selectAllAction.setEnabled( true );
	        
	        this.invertSelectionAction.setEnabled( true );
	        
	        /*
	         * The mode may only be changed while no archive is open.
	         */
	        for ( IAction a : this.modeActions )
	        {
	        	a.setEnabled( false );
	        }
	        
	        break;
	    }
        default:
	    {
	    }
        }
    }
    
    /**
     * Get context.
     * 
     * @return The context.
     */
    public int getContext()
    {
    	return this.context;
    }
    
    /**
     * main.
     * 
     * @param args	Command line arguments.
     */
    public static void main( String[] args )
    {
    	// Only the first argument is used. Without one the launch file stays null and the window
    	// starts with no archive open.
    	if ( args.length > 0 )
    	{
    		setLaunchFile( args[ 0 ] );
    	}
    	else
    	{
    		setLaunchFile( null );
    	}

    	// Construction loads preferences and builds actions and menus. run() then shows the window
    	// and blocks until it is closed.
    	new Main().run(); 			
    }
}
