package com.dorderex.sdk.android.code;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorderex.sdk.android.code.base.IConnectListener;
import com.dorderex.sdk.android.code.base.IOperator;
import com.dorderex.sdk.android.code.model.User;
import com.dorderex.sdk.android.code.widget.BaseWidget;

/**
 * The login dialog (showLogin) and, in its register mode, the register dialog (showRegister): a
 * name and a password for the server; an empty field is refused here, the server's refusal is
 * shown as its message. Success makes the account the session and binds its push alias.
 */
public class LoginWidget extends BaseWidget implements View.OnClickListener {

    private final boolean register;
    private final EditText nameView, passwordView;

    public LoginWidget(IOperator operator, boolean register) {
        super(operator);
        this.register = register;
        setContentView(R.layout.dorderex_sdk_user_login);
        nameView = (EditText) findViewById(R.id.et_login_name);
        passwordView = (EditText) findViewById(R.id.et_login_password);
        Button submit = (Button) findViewById(R.id.btn_login_submit);
        submit.setText(register ? R.string.dorderex_sdk_user_register : R.string.dorderex_sdk_user_login);
        submit.setOnClickListener(this);
        findViewById(R.id.iv_login_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.iv_login_close) {
            dismiss();
            return;
        }
        String name = nameView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (name.length() == 0 || password.length() == 0) {
            iOperator.showMessage(getContext().getString(R.string.dorderex_sdk_user_empty_field));
            return;
        }
        ApiRequests.signIn(iOperator, true, register, name, password, new IConnectListener.OnConnectListener() {
            @Override
            public void onSuccess(Object result) {
                User user = (User) result;
                SdkManager.getInstance().setUser(user);
                PushManager.getInstance(iOperator).setAlias(user.uid);
                dismiss();
            }

            @Override
            public void onError(String error) {
                iOperator.showError(error);
            }
        });
    }
}
