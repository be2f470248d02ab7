package net.elrivo.themeinstaller.DLTO_1304053527855;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int complete=0x7f040003;
        public static final int install=0x7f040002;
        public static final int standby=0x7f040001;
        public static final int transparent=0x7f040000;
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int btn_cancel=0x7f020001;
        public static final int btn_ok=0x7f020002;
        public static final int btn_press_cancel=0x7f020003;
        public static final int btn_press_ok=0x7f020004;
        public static final int cancelbutton=0x7f020005;
        public static final int complete=0x7f020006;
        public static final int custom_progress=0x7f020007;
        public static final int custom_progress_small=0x7f020008;
        public static final int icon=0x7f020009;
        public static final int information_icon=0x7f02000a;
        public static final int install=0x7f02000b;
        public static final int mainbg=0x7f02000c;
        public static final int okbutton=0x7f02000d;
        public static final int questionmark_icon=0x7f02000e;
        public static final int spinner_black=0x7f02000f;
        public static final int spinner_black_small=0x7f020010;
        public static final int splash=0x7f020011;
        public static final int standby=0x7f020012;
    }
    public static final class id {
        public static final int cancelBtn=0x7f070004;
        public static final int content=0x7f070001;
        public static final int message=0x7f070002;
        public static final int msgContainer=0x7f070007;
        public static final int okBtn=0x7f070003;
        public static final int popupicon=0x7f070000;
        public static final int stateimg=0x7f070005;
        public static final int statetext=0x7f070006;
    }
    public static final class layout {
        public static final int custdlg=0x7f030000;
        public static final int installviewitem=0x7f030001;
        public static final int main=0x7f030002;
        public static final int progress=0x7f030003;
        public static final int progress_multi=0x7f030004;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int cancel=0x7f050004;
        public static final int hello=0x7f050001;
        public static final int installtitle=0x7f050005;
        public static final int msg_cancel_themeshop=0x7f050013;
        public static final int msg_check_tstore_cancel=0x7f050007;
        public static final int msg_check_tstore_error=0x7f050009;
        public static final int msg_check_tstore_pass=0x7f050008;
        public static final int msg_check_tstore_request=0x7f050006;
        public static final int msg_copy_error_isfull=0x7f05000d;
        public static final int msg_copy_error_other=0x7f05000e;
        public static final int msg_copy_error_sdmount=0x7f05000c;
        public static final int msg_ending=0x7f05000f;
        public static final int msg_ending_red=0x7f050011;
        public static final int msg_install_themeshop=0x7f050012;
        public static final int msg_installing=0x7f05000a;
        public static final int msg_installing_multi=0x7f05000b;
        public static final int msg_noti=0x7f050015;
        public static final int msg_sa_download=0x7f050016;
        public static final int msg_title=0x7f050002;
        public static final int msg_uninstall_cancel=0x7f050010;
        public static final int msg_unable_themeshop=0x7f050014;
        public static final int msg_update_launcher=0x7f050017;
        public static final int okay=0x7f050003;
    }
    public static final class style {
        public static final int ThemePopupDlg=0x7f060000;
    }
}
