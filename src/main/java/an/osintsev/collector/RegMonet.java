package an.osintsev.collector;

class RegMonet
{
    // Строковые данные
    String name_nominal_ru = ""; // название
    String nkm = ""; // Справочный номер
    String catalog_number = ""; // Каталожный номер
    String period_nominal_year = ""; // Годы выпуска
    String pic_revers = ""; // Ссылка на реверс
    String pic_avers = ""; // Ссылка на аверс
    String diametr = ""; // Диаметр
    String ves = ""; // Вес
    String tolshina = ""; // Толщина
    String gurt_ru = ""; //Гурт
    String material_ru = ""; // Материал
    String info_ru = ""; // Допинформация
    String size = "";

    Integer sort = 0; // Сортировка


}
