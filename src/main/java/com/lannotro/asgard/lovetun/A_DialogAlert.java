/*
 * Shows a custom dialog built from the dialog_alerts layout in one of three forms: a message with
 * up to two buttons, a list of strings, or a caller's view with buttons. Each dialog_message
 * overload stores its arguments in instance fields and calls show_alert, which inflates a fresh
 * layout, wires the buttons, title and message, adds the list or view, applies the option map,
 * then sets the content and shows the dialog. A null button text hides that button, and a null
 * listener makes the button just dismiss. The dialog cannot be cancelled with back, so it closes
 * only through a listener or a dismiss() call.
 */
package com.lannotro.asgard.lovetun;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

/**
* 
* A_DialogAlert
* 
* */
public class A_DialogAlert
    extends Dialog
{
    // コンテキスト
    private Context mContext;


    // アクティビティ
    private Activity mActivity;


    // ダイアログタイトル
    private String d_title = null;


    // ダイアログメッセージ
    private String d_message = null;


    // ポジティブボタン文字列
    private String positive_button_text = null;


    // キャンセルボタン文字列
    private String cancel_button_text = null;


    // ビュー
    private View view = null;


    // ポジティブボタンリスナー
    private View.OnClickListener positive_listener = null;


    // キャンセルボタンリスナー
    private View.OnClickListener cancel_listener = null;


    // シングルリスト
    public String[] items;


    // ダイアログオプション
    private Map<String, String> option = null;


    // セレクトリスナー
    public AdapterView.OnItemClickListener select_listener = null;


    /**
     * 
     * コンストラクタ
     * 
     * */
    protected A_DialogAlert( Context context )
    {
        // ダイアログ
        super( context );


        // スタイルの設定をします
        getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );


        // セパレータの色を変更します
        int divierId = getContext().getResources().getIdentifier( "android:id/titleDivider", null, null );
        // The title divider is looked up by name at run time; the null check covers a window that
        // has no such view.
        View divider = findViewById( divierId );


        // ディバイダ
        if ( divider != null )
        {
            // setBackground exists from Jelly Bean on; older versions need the older
            // setBackgroundDrawable call.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
            {
                // バージョンコードがJELLY_BEAN以上の場合は
                divider.setBackground( new ColorDrawable( Color.TRANSPARENT ) );
            }
            else
            {
                // バージョンコードがJELLY_BEAN未満の場合は
                divider.setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
            }
        }


        // キャンセル禁止
        setCancelable( false );
    }


    /**
     *
     * 
     * (ダイアログの表示)
     * 
     * */
    public void dialog_message( Activity activity, String dialog_title, String dialog_message, String positive_button_text, String cancel_button_text, View.OnClickListener positive_listener )
    {
        // タイトル付き最短
        dialog_message( activity, dialog_title, dialog_message, positive_button_text, cancel_button_text, positive_listener, null, null );
    }
    /**
     *
     * 
     * (ダイアログの表示)
     * 
     * */
    public void dialog_message( Activity activity, String dialog_title, String dialog_message, String positive_button_text, String cancel_button_text, View.OnClickListener positive_listener, View.OnClickListener cancel_listener, Map<String, String> option )
    {
        // アクティビティ
        mActivity = activity;


        // ダイアログタイトル
        d_title = dialog_title;


        // ダイアログメッセージ
        d_message = dialog_message;


        // ポジティブボタン文字列
        this.positive_button_text = positive_button_text;


        // キャンセルボタン文字列
        this.cancel_button_text = cancel_button_text;


        // キャンセルボタンリスナー
        this.cancel_listener = cancel_listener;


        // ポジティブボタンリスナー
        this.positive_listener = positive_listener;


        // シングルビュー
        view = null;


        // シングルリスト文字列
        items = null;


        // コンテントオプション
        this.option = option;


        // アラートの呼び出し
        show_alert( activity );
    }


    /**
     *
     * 
     * (シングルリストダイアログの表示)
     * 
     * */
    public void dialog_message( Activity activity, String dialog_title, String[] items, AdapterView.OnItemClickListener listener, Map<String, String> option )
    {
        // アクティビティ
        mActivity = activity;


        // ダイアログタイトル
        d_title = dialog_title;


        // ダイアログメッセージ
        d_message = null;


        // シングルビュー
        view = null;


        // ポジティブボタン文字列
        positive_button_text = null;


        // キャンセルボタン文字列
        cancel_button_text = null;


        // シングルリスナー
        select_listener = listener;


        // シングルリスト文字列
        this.items = items;


        // コンテントオプション
        this.option = option;


        // アラートの呼び出し
        show_alert( activity );
    }


    /**
     *
     * 
     * (シングルビューダイアログの表示)
     * 
     * */
    public void dialog_message( Activity activity, String dialog_title, View view, String positive_button_text, String cancel_button_text, View.OnClickListener positive_listener, View.OnClickListener cancel_listener, Map<String, String> option )
    {
        // アクティビティ
        mActivity = activity;


        // ダイアログタイトル
        d_title = dialog_title;


        // ダイアログメッセージ
        d_message = null;


        // シングルビュー
        this.view = view;


        // ポジティブボタン文字列
        this.positive_button_text = positive_button_text;


        // キャンセルボタン文字列
        this.cancel_button_text = cancel_button_text;


        // ポジティブボタンリスナー
        this.positive_listener = positive_listener;


        // キャンセルボタンリスナー
        this.cancel_listener = cancel_listener;


        // シングルリスト文字列
        items = null;


        // コンテントオプション
        this.option = option;


        // アラートの呼び出し
        show_alert( activity );
    }


    /**
     * 
     * (アラートの表示)
     * 
     * */
    private void show_alert( Activity context )
    {
        // Kept in a field because set_simple_view and the keyboard focus listener use it, the
        // latter after this method has returned.
        mContext = context;
        LayoutInflater factory = LayoutInflater.from( context );
        // A fresh view tree is inflated on every call, so showing again on the same instance
        // replaces all earlier content and listeners.
        final View my_view = factory.inflate( R.layout.dialog_alerts, null );


        // ポジティブボタン
        Button positive_button = ( Button )my_view.findViewById( R.id.positive_button );
        // A supplied listener replaces the default dismiss, so it has to call dismiss() itself if
        // the dialog should close.
        if ( positive_listener != null )
        {
            // リスナーの設定
            positive_button.setOnClickListener( positive_listener );
        }
        else
        {
            // ポジティブボタンリスナー
            positive_button.setOnClickListener( new Button.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    // ダイアログを閉じる
                    dismiss();
                }
            } );
        }


        // ボタン文字列
        if ( positive_button_text != null )
        {
            positive_button.setText( positive_button_text );
        }
        else
        {
            // Without text the button is hidden even when a listener was supplied.
            positive_button.setVisibility( View.GONE );
        }


        // キャンセルボタン
        Button cancel_button = ( Button )my_view.findViewById( R.id.cancel_button );
        // Without text the cancel listener is never attached.
        if ( cancel_button_text == null )
        {
            // ボタンを隠す
            cancel_button.setVisibility( View.GONE );
        }
        else
        {
            // テキストをセット
            cancel_button.setText( cancel_button_text );


            // リスナーの設定
            if ( cancel_listener != null )
            {
                // リスナーの設定
                cancel_button.setOnClickListener( cancel_listener );
            }
            else
            {
                // キャンセルボタンリスナー
                cancel_button.setOnClickListener( new Button.OnClickListener()
                {
                    @Override
                    public void onClick( View view )
                    {
                        // ダイアログを閉じる
                        dismiss();
                    }
                } );
            }
        }


        // タイトルテキスト
        FontFitTextView title_text = ( FontFitTextView )my_view.findViewById( R.id.title );
        if ( d_title != null )
        {
            title_text.setText( d_title );
        }
        else
        {
            title_text.setText( "" );
        }


        // メッセージテキスト
        TextView message_text = ( TextView )my_view.findViewById( R.id.message );
        if ( d_message != null )
        {
            message_text.setText( d_message );
        }
        else
        {
            message_text.setText( "" );
        }


        // items is set only by the list overload; the other overloads clear it.
        if ( items != null )
        {
            // シンプルビュー
            set_simple_view( my_view );
        }


        // ビュー
        if ( view != null )
        {
            // リレイティブレイアウト
            RelativeLayout v = ( RelativeLayout )my_view.findViewById( R.id.view );


            // An earlier call on this instance left the view in its own layout.
            if ( view.getParent() != null )
            {
                ( ( ViewGroup )view.getParent() ).removeView( view );
            }


            // ビューへビューをセット
            v.addView( view );
        }


        // ダイアログオプション
        if ( option != null )
        {
            // Keys other than the five handled below are ignored; e.g. {"dialog_position":
            // "bottom", "title_text_align": "left"} pins the dialog to the bottom and left-aligns
            // its title.
            for ( String key : option.keySet() )
            {
                // 値
                String value = option.get( key );


                if ( key.equals( "type" ) )
                {
                    // ベースビューを取得
                    View rl = my_view.findViewById( R.id.base );
                    RelativeLayout.LayoutParams params = ( RelativeLayout.LayoutParams )rl.getLayoutParams();


                    // 高さを幅の比率で変更
                    float width = params.width; 
                    // Height is the value times the width in the base view's layout params, e.g.
                    // "0.5" with a width of 600 gives 300; text that is not a number makes
                    // parseFloat throw NumberFormatException.
                    params.height = ( int )( Float.parseFloat( value ) * width );
                    rl.setLayoutParams( params );
                }
                else if ( key.equals( "title_text_align" ) )
                {
                    // Unknown values fall back to centring, the same as "center".
                    if ( value.equals( "center" ) )
                    {
                        // タイトルを真ん中へ
                        title_text.setGravity( Gravity.CENTER );
                    }
                    else if ( value.equals( "left" ) )
                    {
                        // タイトルを左へ
                        title_text.setGravity( Gravity.LEFT );
                    }
                    else if ( value.equals( "right" ) )
                    {
                        // タイトルを右へ
                        title_text.setGravity( Gravity.RIGHT );
                    }
                    else if ( value.equals( "center_horizontal" ) )
                    {
                        // タイトルを水平中央へ
                        title_text.setGravity( Gravity.CENTER_HORIZONTAL );
                    }
                    else if ( value.equals( "center_vertical" ) )
                    {
                        // タイトルを垂直中央へ
                        title_text.setGravity( Gravity.CENTER_VERTICAL );
                    }
                    else
                    {
                        // タイトルを真ん中へ
                        title_text.setGravity( Gravity.CENTER );
                    }
                }
                else if ( key.equals( "message_text_align" ) )
                {
                    // Same choices and fallback as the title alignment.
                    if ( value.equals( "center" ) )
                    {
                        // メッセージを真ん中へ
                        message_text.setGravity( Gravity.CENTER );
                    }
                    else if ( value.equals( "left" ) )
                    {
                        // メッセージを左へ
                        message_text.setGravity( Gravity.LEFT );
                    }
                    else if ( value.equals( "right" ) )
                    {
                        // メッセージを右へ
                        message_text.setGravity( Gravity.RIGHT );
                    }
                    else if ( value.equals( "center_horizontal" ) )
                    {
                        // メッセージを水平中央へ
                        message_text.setGravity( Gravity.CENTER_HORIZONTAL );
                    }
                    else if ( value.equals( "center_vertical" ) )
                    {
                        // メッセージを垂直中央へ
                        message_text.setGravity( Gravity.CENTER_VERTICAL );
                    }
                    else
                    {
                        // メッセージを真ん中へ
                        message_text.setGravity( Gravity.CENTER );
                    }
                }
                else if ( key.equals( "dialog_position" ) )
                {
                    if ( value.equals( "top" ) )
                    {
                        // ベースビューを取得
                        View rl = my_view.findViewById( R.id.base );
                        RelativeLayout.LayoutParams params = ( RelativeLayout.LayoutParams )rl.getLayoutParams();


                        // 位置
                        params.addRule( RelativeLayout.ALIGN_PARENT_TOP, -1 );
                        // -1 is RelativeLayout.TRUE, which switches a verb rule on; these rules
                        // are added to any the layout already sets on the base view.
                        params.addRule( RelativeLayout.CENTER_HORIZONTAL, -1 );
                        rl.setLayoutParams( params );
                    }
                    else if ( value.equals( "bottom" ) )
                    {
                        // ベースビューを取得
                        View rl = my_view.findViewById( R.id.base );
                        RelativeLayout.LayoutParams params = ( RelativeLayout.LayoutParams )rl.getLayoutParams();


                        // 位置
                        params.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, -1 );
                        params.addRule( RelativeLayout.CENTER_HORIZONTAL, -1 );
                        rl.setLayoutParams( params );
                    }
                    else
                    {
                        // ベースビューを取得
                        View rl = my_view.findViewById( R.id.base );
                        RelativeLayout.LayoutParams params = ( RelativeLayout.LayoutParams )rl.getLayoutParams();


                        // 位置
                        params.addRule( RelativeLayout.CENTER_IN_PARENT, -1 );
                        // Any value other than "top" or "bottom" centres the base view in its
                        // parent.
                        rl.setLayoutParams( params );
                    }
                }
                else if ( key.equals( "keyboard_appear" ) )
                {
                    // The value is an id resource name in the app's package, resolved at run time;
                    // because the caller's view was added to the layout above, the EditText may
                    // belong to that view.
                    int resId = mContext.getResources().getIdentifier( value, "id", mContext.getPackageName() );
                    EditText edit_text = ( EditText )my_view.findViewById( resId );
                    // The listener is attached before requestFocus below so that the focus change
                    // made there goes through it.
                    edit_text.setOnFocusChangeListener( new View.OnFocusChangeListener()
                    {
                        @Override
                        public void onFocusChange( View view, boolean hasFocus )
                        {
                            InputMethodManager imm = ( InputMethodManager )mContext.getSystemService( Context.INPUT_METHOD_SERVICE );
                            // Losing focus hides the keyboard for that field's window; gaining it
                            // forces the keyboard open with SHOW_FORCED.
                            if ( !hasFocus )
                            {
                                // ソフトキーボードを隠す
                                imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
                            }
                            else
                            {
                                // ソフトキーボードを表示
                                imm.showSoftInput( view, InputMethodManager.SHOW_FORCED );
                            }
                        }
                    } );


                    // エディットフォーカス
                    edit_text.requestFocus();
                }
            }
        }


        // ダイアログメインビューのセット
        setContentView( my_view );


        // 表示
        show();
    }


    /**
     * 
     * (シンプルビュー設定)
     * 
     * */
    private void set_simple_view( final View my_view )
    {
        // アダプタ
        ArrayAdapter<String> adapter = new ArrayAdapter<String>( mContext, android.R.layout.simple_list_item_1 )
        {
            @Override
            public View getView( int position, View convertView, ViewGroup parent )
            {
                // Every row, new or recycled, passes through here, so all rows get black text
                // whatever the theme's default.
                TextView textView = ( TextView )super.getView( position, convertView, parent );
                textView.setTextColor( Color.BLACK );
                return textView;
            }
        };


        // アダプターへ文字列をセット
        for ( String item : items )
        {
            // Rows keep array order, so the position given to select_listener is the index into
            // items.
            adapter.add( item );
        }


        // リスト
        ListView listView = ( ListView )my_view.findViewById( R.id.list_view );
        // Only the list form makes the list visible; the other forms leave it as the layout
        // defines it.
        listView.setVisibility( ListView.VISIBLE );
        listView.setScrollingCacheEnabled( false );
        // A cache colour hint of 0 is transparent, so the list draws no solid colour behind rows
        // while scrolling.
        listView.setCacheColorHint( 0 );
        // Single choice mode marks the tapped row as checked; nothing here dismisses the dialog,
        // so with both buttons hidden the item listener or other code must do it.
        listView.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
        listView.setClickable( true );
        listView.setFocusable( true );
        listView.setFocusableInTouchMode( true );
        listView.setSoundEffectsEnabled( false );
        listView.setItemsCanFocus( true );
        listView.setVerticalScrollBarEnabled( false );


        // アダプタのセット
        listView.setAdapter( adapter );


        // シングルリスナー
        listView.setOnItemClickListener( select_listener );
    }
}
