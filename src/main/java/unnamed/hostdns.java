package unnamed;

public class hostdns {
    /**
     * Read on each call; reassigning it redirects both endpoints.
     */
    public static String panelurl = "https://panel.example/api/"; //connect api Connection DNS

    public static String telegram = "https://scripts.example";
    public static String whatsapp = "https://scripts.example";

    //DONT MAKE CHANGES BENEATH THIS LINE

    public static String getappuser(){
        // Concat adds no slash, so panelurl must end with "/".
        return panelurl.concat("getappuser.php");
    }
    public static String playlist(){
        return panelurl.concat("playlist.php");
    }

}
