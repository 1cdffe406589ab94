package site.cydedor.app;

public final class R
{
    private R() {
    }

    public static final class color
    {
        private color() {
        }

        public static int black = 2131099681;
        public static int muted = 2131099721;
        public static int panel = 2131099725;
        public static int panel2 = 2131099726;
        public static int red = 2131099735;
        public static int red_dark = 2131099736;
        public static int stroke = 2131099743;
        public static int white = 2131099752;
    }

    public static final class drawable
    {
        private drawable() {
        }

        public static int bg_input = 2131230799;
        public static int bg_panel = 2131230800;
        public static int bg_red = 2131230801;
        public static int hero_gradient = 2131230891;
        public static int ic_launcher = 2131230898;
        public static int offline_icon = 2131230912;
        public static int selector_card = 2131230913;
        public static int selector_nav = 2131230914;
        public static int teddy_logo = 2131230915;
        public static int cydedor_icon_v2 = 2131230916;
    }

    public static final class id
    {
        private id() {
        }

        public static int error = 2131361942;
        public static int feed = 2131361995;
        public static int heroBadge = 2131362011;
        public static int heroImage = 2131362012;
        public static int heroPlay = 2131362013;
        public static int heroPlot = 2131362014;
        public static int heroTitle = 2131362015;
        public static int loading = 2131362045;
        public static int login = 2131362046;
        public static int loginCard = 2131362047;
        public static int navFavorites = 2131362056;
        public static int navHome = 2131362057;
        public static int navLive = 2131362058;
        public static int navMovies = 2131362059;
        public static int navSeries = 2131362060;
        public static int offlinePanel = 2131362072;
        public static int password = 2131362081;
        public static int player = 2131362085;
        public static int poster = 2131362089;
        public static int profile = 2131362090;
        public static int profileName = 2131362091;
        public static int progress = 2131362092;
        public static int remember = 2131362098;
        public static int retryConnection = 2131362100;
        public static int scroll = 2131362107;
        public static int search = 2131362111;
        public static int sectionCount = 2131362122;
        public static int sectionList = 2131362123;
        public static int sectionTitle = 2131362124;
        public static int title = 2131362179;
        public static int username = 2131362192;
        public static int webProgress = 2131362203;
        public static int webRoot = 2131362204;
        public static int webview = 2131362205;
    }

    public static final class layout
    {
        private layout() {
        }

        public static int activity_login = 2131558428;
        public static int activity_main = 2131558429;
        public static int activity_player = 2131558430;
        public static int activity_webview = 2131558431;
        public static int item_media = 2131558445;
        public static int view_hero = 2131558465;
        public static int view_section = 2131558466;
    }

    public static final class style
    {
        private style() {
        }

        public static int NavButton = 2131755201;
        public static int SideButton = 2131755229;
        public static int Theme_CydeDor = 2131755313;
    }
}
