package app.listener;

public interface CategoryEditCallback {

     /**
      * Called with the chosen colour (1-based) and the entered category name.
      */
     void onCategoryEdited(int colorIndex, String categoryName);
}
