package com.telnelio.pro;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}
        public static int splash_logo_anim = 2130772012;
    }

    public static final class color {
        private color() {}
        public static int tf_bg = 2131035065;
        public static int tf_bg2 = 2131035066;
        public static int tf_border = 2131035067;
        public static int tf_card = 2131035068;
        public static int tf_muted = 2131035069;
        public static int tf_primary = 2131035070;
        public static int tf_primary_dark = 2131035071;
        public static int tf_text = 2131035072;
    }

    public static final class drawable {
        private drawable() {}
        public static int bg_banner = 2131165306;
        public static int bg_bottom_nav = 2131165307;
        public static int bg_fab_plus = 2131165308;
        public static int bg_home_top = 2131165309;
        public static int bg_side_menu = 2131165310;
        public static int bg_status_orange = 2131165311;
        public static int bg_telnelio_gradient = 2131165312;
        public static int btn_telnelio = 2131165321;
        public static int card_dark = 2131165322;
        public static int card_service_light = 2131165323;
        public static int circle_telnelio = 2131165324;
        public static int ic_launcher_background = 2131165363;
        public static int ic_launcher_foreground = 2131165364;
        public static int ic_notification = 2131165373;
        public static int telnelio_logo = 2131165448;
    }

    public static final class id {
        private id() {}
        public static int btnBack = 2131230827;
        public static int btnCall = 2131230828;
        public static int btnCallOrder = 2131230829;
        public static int btnClearNotifications = 2131230830;
        public static int btnClearOrders = 2131230831;
        public static int btnCloseMenu = 2131230832;
        public static int btnCopyOrderNumber = 2131230833;
        public static int btnCreateAccount = 2131230834;
        public static int btnDeleteOrder = 2131230835;
        public static int btnHome = 2131230836;
        public static int btnLogin = 2131230837;
        public static int btnLogout = 2131230838;
        public static int btnMenu = 2131230839;
        public static int btnNotify = 2131230840;
        public static int btnOrderNow = 2131230841;
        public static int btnOrders = 2131230842;
        public static int btnRegister = 2131230843;
        public static int btnSaveAccount = 2131230844;
        public static int btnSendOrder = 2131230845;
        public static int btnShowAllOrders = 2131230846;
        public static int btnSkip = 2131230847;
        public static int btnWhatsapp = 2131230848;
        public static int btnWhatsappOrder = 2131230849;
        public static int cardAds = 2131230854;
        public static int cardApps = 2131230855;
        public static int cardContent = 2131230856;
        public static int cardSeo = 2131230857;
        public static int cardStore = 2131230858;
        public static int cardWeb = 2131230859;
        public static int imgSplashLogo = 2131230984;
        public static int inputBusiness = 2131230989;
        public static int inputCompany = 2131230990;
        public static int inputEmail = 2131230991;
        public static int inputName = 2131230992;
        public static int inputNotes = 2131230993;
        public static int inputPassword = 2131230994;
        public static int inputWebsite = 2131230995;
        public static int inputWhatsapp = 2131230996;
        public static int lastOrderCard = 2131231004;
        public static int menuAccount = 2131231041;
        public static int menuHome = 2131231042;
        public static int menuLogout = 2131231043;
        public static int menuNotifications = 2131231044;
        public static int menuOrders = 2131231045;
        public static int menuOverlay = 2131231046;
        public static int menuPackages = 2131231047;
        public static int menuSupport = 2131231048;
        public static int navAccount = 2131231082;
        public static int navHome = 2131231083;
        public static int navMessages = 2131231084;
        public static int navNewOrder = 2131231085;
        public static int navOrders = 2131231086;
        public static int notificationsContainer = 2131231108;
        public static int ordersContainer = 2131231129;
        public static int packagesContainer = 2131231133;
        public static int sideMenu = 2131231192;
        public static int spinnerContentReady = 2131231204;
        public static int spinnerDomainHosting = 2131231205;
        public static int spinnerHasLogo = 2131231206;
        public static int spinnerHasWebsite = 2131231207;
        public static int spinnerPackageTerms = 2131231208;
        public static int txtBusiness = 2131231283;
        public static int txtCalculatedTotal = 2131231284;
        public static int txtCompany = 2131231285;
        public static int txtLastOrderDate = 2131231286;
        public static int txtLastOrderStatus = 2131231287;
        public static int txtLastOrderTitle = 2131231288;
        public static int txtNotes = 2131231289;
        public static int txtOrderDate = 2131231290;
        public static int txtOrderNumber = 2131231291;
        public static int txtPackageDuration = 2131231292;
        public static int txtPackageFull = 2131231293;
        public static int txtPackageIncludes = 2131231294;
        public static int txtPackageName = 2131231295;
        public static int txtPackagePages = 2131231296;
        public static int txtPackagePrice = 2131231297;
        public static int txtPackageShort = 2131231298;
        public static int txtPackageSuitable = 2131231299;
        public static int txtPackageTitle = 2131231300;
        public static int txtPackagesStatus = 2131231301;
        public static int txtSelectedDuration = 2131231302;
        public static int txtSelectedPackage = 2131231303;
        public static int txtSelectedTotal = 2131231304;
        public static int txtStatus = 2131231305;
        public static int txtTrack = 2131231306;
        public static int txtWebsite = 2131231307;
        public static int txtWelcome = 2131231308;
        public static int txtWhatsapp = 2131231309;
    }

    public static final class layout {
        private layout() {}
        public static int activity_account = 2131427356;
        public static int activity_login = 2131427357;
        public static int activity_main = 2131427358;
        public static int activity_notifications = 2131427359;
        public static int activity_order = 2131427360;
        public static int activity_order_details = 2131427361;
        public static int activity_order_success = 2131427362;
        public static int activity_orders = 2131427363;
        public static int activity_package_details = 2131427364;
        public static int activity_packages = 2131427365;
        public static int activity_register = 2131427366;
        public static int activity_splash = 2131427367;
        public static int activity_support = 2131427368;
        public static int spinner_dropdown_item = 2131427449;
        public static int spinner_item = 2131427450;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131755036;
        public static int gcm_defaultSenderId = 2131755078;
        public static int google_api_key = 2131755079;
        public static int google_app_id = 2131755080;
        public static int google_crash_reporting_api_key = 2131755081;
        public static int google_storage_bucket = 2131755082;
        public static int project_id = 2131755198;
    }

    public static final class style {
        private style() {}
        public static int Base_Theme_TelnelioPro = 2131820663;
        public static int Theme_TelnelioPro = 2131821241;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
    }
}
