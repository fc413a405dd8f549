package com.rensarix.nativereflect.inf;

public interface GuideCallback {
    void showAddGuide();

    void showOpenApp();

    void showOpenFloat();

    void showDragKey();

    void showDeleteKey();

    void showMenu();
}
